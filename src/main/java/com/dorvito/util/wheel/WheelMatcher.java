package com.dorvito.util.wheel;

/**
 *	字符串匹配处理类
 */
public class WheelMatcher {
	
	/**传入一个数据列表, 和一个属性字符串, 让属性字符串以"-"为区分点, 依次和数据列表内的数据进行逐一比较, 找出与其相等的数据的索引号
	 * @param data 数据列表
	 * @param attr 以"-"分隔的属性字符串
	 * @param length 分段数量
	 * @return 每段对应的索引号, 未找到或段数不符时为0
	 */
	public static int[] match(String[] data, String attr, int length) {
		// Any other segment count yields all zeros: "a-b" with length 3 gives [0, 0, 0]. split
		// drops trailing empty parts, so "a-b-" counts as 2.
		int[] indexs = new int[length];
		String[] split = attr.split("-");
		if (split.length != length) {
			for (int i = 0; i < length; i++) {
				indexs[i] = 0;
			}
			return indexs;
		}
		for (int i = 0; i < length; i++) {
			// 0 also means not found, so it cannot be told apart from a match at index 0.
			indexs[i] = 0;
			String str = split[i];
			for (int j = 0; j < data.length; j++) {			
				if (str.equals(data[j])) {
					indexs[i] = j;
					break;
				}
			}
		}
		return indexs;
	}
	
	/**在数据列表中查找与属性字符串相等的数据的索引号
	 * @param data 数据列表
	 * @param attr 要查找的字符串
	 * @return 索引号, 未找到时为0
	 */
	public static int match(String[] data, String attr) {
		// The first match wins. As in the array form, a miss returns 0.
		int index = 0;
		for (int i = 0; i < data.length; i++) {			
			if (attr.equals(data[i])) {
				index = i;
				break;
			}
		}
		return index;		
	}

}
