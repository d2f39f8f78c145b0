/*
 * Wraps text read from a stream into display lines by a width budget, one line per array slot, for
 * ShareWX to draw.
 */
package com.dorvito.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class TextProperty {
	private int heigt;

	private String[] context = new String[1024];

	public TextProperty(int WORD_NUM, InputStreamReader in) throws Exception {
		BufferedReader buf = new BufferedReader(in);
		String s;
		int i = 0;
		while (true) {
			s = buf.readLine();
			if (s == null)
				break;

			ArrayList<Integer> a = new ArrayList<Integer>();
			// 判断每个字的汉字还是英文字符
			for (int m = 0; m < s.length(); m++) {
				if (DbcSbcUtils.isDbcCase(s.charAt(m))) {
					a.add(1);
				} else {
					a.add(2);
				}
			}

			// Characters for which isDbcCase is true weigh 1, others 2. A line under 2 × WORD_NUM
			// stays whole; otherwise it is cut each time the running weight reaches that value, so
			// with WORD_NUM 20, 50 weight-1 characters become pieces of 40 and 10.
			int sum = 0;
			for (int j = 0; j < a.size(); j++) {
				sum += a.get(j);
			}
			// 按宽度分行，英文算1，汉字算2
			if (sum < 2 * WORD_NUM) {
				context[i++] = s;
			} else {
				sum = 0;
				int now = 0, l = 0;
				for (int j = 0; j < a.size(); j++) {
					sum += a.get(j);
					l++;
					if (sum >= 2 * WORD_NUM) {
						context[i++] = s.substring(now, l);
						now = l;
						sum = 0;
					}
				}
				if (now < s.length())
					context[i++] = s.substring(now, s.length());
			}
		}
		// Stored as line count plus one; empty input gives 1.
		heigt = i + 1;
		in.close();
		buf.close();
	}

	// 获得分行后的行数加一
	public int getHeigt() {
		return heigt;
	}

	// 获得带区分分行的文件内容
	public String[] getContext() {
		return context;
	}

}
