/*
 * Keeps named values as strings in one map and moves them through a private text format: pairs are
 * written as key§:value, joined by §§ and wrapped in braces, and the String constructor splits
 * that text back into the map. Multi-item values are built with addJoinAttrib, which joins items
 * with § or a given sign, and are read back by index through getList and the typed getters.
 * addAttrib keeps null as the text "null" and an empty string as 卍, which getStr and getList turn
 * back. Obj_To_JsonStr and its list forms instead write JSON-style text by reflecting over an
 * object's fields and calling their getters.
 */
package com.dorvito.blcomm;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlJSON {
	private String jsonStr = "";
	private String jsonString = "";
	/**
	 * § plays three roles: §§ ends a pair, §: ends a key, and a single § splits the items of a
	 * joined value, so keys and values must not contain § themselves.
	 */
	private String MARK="§";
	/**
	 * Stored in place of an empty item; without it, an empty item in a joined value would put two
	 * § side by side, which the parser would take for the end of a pair.
	 */
	private String WAN="卍";
	private Map<String, String> attributes = new HashMap<String, String>();
	public BlJSON(){};
	
	/**
	 * Splits the text on §§ into pairs and each pair on §:. Because split drops trailing empty
	 * strings, a pair written as "k§:" yields one piece and k is stored with ""; a pair holding §:
	 * more than once also gets "".
	 */
	public BlJSON(BlCommObj blCommObj)
	{
		this.jsonStr=blCommObj.toString();
		String[] strArr=jsonStr.split(MARK+""+MARK);
		for(int i=0;i<strArr.length;i++)
		{
			String tmpStr=strArr[i];
			
			String[] tmpArr= tmpStr.split(MARK+":");
			if(tmpArr.length==2)
			{
				attributes.put(tmpArr[0], tmpArr[1]);
			}else{
				attributes.put(tmpArr[0], "");
			}			
		}
	}
	public BlJSON(String jsonStr)
	{
		// Drops the first and last characters, taken to be the braces that toJSONString() adds;
		// the input needs at least two characters, or substring throws
		// StringIndexOutOfBoundsException.
		this.jsonStr=jsonStr.substring(1,jsonStr.length()-1);
		String[] strArr=this.jsonStr.split(MARK+""+MARK);
		for(int i=0;i<strArr.length;i++)
		{
			String tmpStr=strArr[i];
			
			String[] tmpArr= tmpStr.split(MARK+":");
			if(tmpArr.length==2)
			{
				attributes.put(tmpArr[0], tmpArr[1]);
			}else{
				attributes.put(tmpArr[0], "");
			}			
		}
	}
	
	public Map<String, String> getAttributes() {
		return attributes;
	}
	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}
	public void addAttributes(Map<String, String> attributes) {
		this.attributes.putAll(attributes);
	}
	/**
	 * Encodes null as "null" and "" as 卍, so that getStr later returns null and "" for them.
	 */
	public void addAttrib(String name, String value) {
		if (value == null) {
			value = "null";
		}else if(value.equals("")){
			value = WAN;
		}
		this.attributes.put(name, value);
	}
	
	/**
	 * getStr reads the existing value: a missing key or "null" starts a new value, while a stored
	 * 卍 (an empty first item) is extended. Tracing "a", "", "b" gives "a", then "a§卍", then
	 * "a§卍§b", which getList returns as [a, "", b].
	 */
	public void addJoinAttrib(String name, String value) {
		String tmpstr=getStr(name);
		if (value == null||value.equals("")) {
			value = WAN;
		}
		if(tmpstr==null||(tmpstr.equals("")&&!WAN.equals(attributes.get(name)))){
			tmpstr = value;
		}else{
			tmpstr=attributes.get(name)+MARK+value;
		}
		this.attributes.put(name, tmpstr);
	}

	/**
	 * Numbers are appended to what getStr returns, so an existing value stored as 卍 reads as ""
	 * and is replaced rather than extended; e.g. 3 then 4 gives "3§4".
	 */
	public void addJoinAttrib(String name, int number) {
		String tmpstr=getStr(name);
		if(tmpstr==null||tmpstr.equals("")){
			tmpstr = number+"";
		}else{
			tmpstr+=MARK+number;
		}
		this.attributes.put(name, tmpstr);
	}
	
	public void addJoinAttrib(String name, long number) {
		String tmpstr=getStr(name);
		if(tmpstr==null||tmpstr.equals("")){
			tmpstr = number+"";
		}else{
			tmpstr+=MARK+number;
		}
		this.attributes.put(name, tmpstr);
	}
	public void addJoinAttrib(String name, boolean bol) {
		String tmpstr=getStr(name);
		if(tmpstr==null||tmpstr.equals("")){
			tmpstr = bol+"";
		}else{
			tmpstr+=MARK+bol;
		}
		this.attributes.put(name, tmpstr);
	}
	public void addJoinAttrib(String name, String value,String sign) {
		if(sign.equals("")){
			sign=WAN;
		}
		String tmpstr=getStr(name);
		if (value == null||value.equals("")) {
			value = WAN;
		}
		if(tmpstr==null||(tmpstr.equals("")&&!WAN.equals(attributes.get(name)))){
			tmpstr = value;
		}else{
			tmpstr=attributes.get(name)+sign+value;
		}
		this.attributes.put(name, tmpstr);
	}

	public void addJoinAttrib(String name, int number,String sign) {
		if(sign.equals("")){
			sign=WAN;
		}
		String tmpstr=getStr(name);
		if(tmpstr==null||tmpstr.equals("")){
			tmpstr = number+"";
		}else{
			tmpstr+=sign+number;
		}
		this.attributes.put(name, tmpstr);
	}
	
	public void addJoinAttrib(String name, long number,String sign) {
		if(sign.equals("")){
			sign=WAN;
		}
		String tmpstr=getStr(name);
		if(tmpstr==null||tmpstr.equals("")){
			tmpstr = number+"";
		}else{
			tmpstr+=sign+number;
		}
		this.attributes.put(name, tmpstr);
	}
	public void addJoinAttrib(String name, boolean bol,String sign) {
		if(sign.equals("")){
			sign=WAN;
		}
		String tmpstr=getStr(name);
		if(tmpstr==null||tmpstr.equals("")){
			tmpstr = bol+"";
		}else{
			tmpstr+=sign+bol;
		}
		this.attributes.put(name, tmpstr);
	}
	
	public void addAttrib(String name, int value) {
		this.attributes.put(name, value+"");
	}
	public void addAttrib(String name, long value) {
		this.attributes.put(name, value+"");
	}
	public void addAttrib(String name, boolean value) {
		this.attributes.put(name, value+"");
	}
	/**
	 * Returns null for a missing key or the text "null", "" for 卍, and the stored text otherwise.
	 */
	public String getStr(String name) {
		String str=null;
		String tmpstr=attributes.get(name);
		
		if(tmpstr!=null&&!tmpstr.equals("null"))
		{
			if(tmpstr.equals(WAN)){
				str="";
			}else{
				str = attributes.get(name);				
			}
		}

		return str;
	}
	/**
	 * Indexes into getList(name); an index out of range, or negative, gives "", while an item
	 * stored as "null" gives null.
	 */
	public String getStr(String name ,int index) {
		String str="";
		List<String> strArr=getList(name);
		for(int i=0;i<strArr.size();i++)
		{
			if(index==i){
				str=strArr.get(i);
			}
		}	
		return str;
	}
	public String getStr(String name ,String sign,int index) {
		String str="";
		List<String> strArr=getList(name,sign);
		for(int i=0;i<strArr.size();i++)
		{
			if(index==i){
				str=strArr.get(i);
			}
		}	
		return str;
	}
	
	/**
	 * Reads the raw map value, so "null" becomes 0 through StrToInt, but 卍 or any other
	 * non-numeric text makes Integer.parseInt throw NumberFormatException.
	 */
	public int getInt(String name) {
		if (attributes.get(name) != null&& !attributes.get(name).equals("")) {
			return StrToInt(attributes.get(name));
		} else {
			return 0;

		}
	}
	/**
	 * getList has already turned 卍 into "" and "null" into null, and StrToInt maps both to 0; an
	 * index out of range also gives 0.
	 */
	public int getInt(String name ,int index) {
		int i=0;
		List<String> strArr=getList(name);
		for(int j=0;j<strArr.size();j++)
		{
			if(index==j){
				i=StrToInt( strArr.get(j));
			}
		}	
		return i;
	}

	public int getInt(String name ,String sign,int index) {
		int i=0;
		List<String> strArr=getList(name,sign);
		for(int j=0;j<strArr.size();j++)
		{
			if(index==j){
				i=StrToInt( strArr.get(j));
			}
		}	
		return i;
	}

	/**
	 * A missing or empty value gives 0; "null", 卍 or other non-numeric text makes Long.valueOf
	 * throw NumberFormatException.
	 */
	public long getLong(String name) {
		long l = 0;
		if (name != null && !name.equals("null")&&attributes.get(name) != null && !attributes.get(name).equals("")) {
			l = Long.valueOf(attributes.get(name));
		}
		return l;
	}
	/**
	 * Unlike getInt(name, index), an empty or null item goes straight to Long.parseLong, which
	 * throws NumberFormatException for both.
	 */
	public long getLong(String name ,int index) {
		long l=0;
		List<String> strArr=getList(name);
		for(int j=0;j<strArr.size();j++)
		{
			if(index==j){
				l=Long.parseLong(strArr.get(j));
			}
		}	
		return l;
	}
	public long getLong(String name ,String sign,int index) {
		long l=0;
		List<String> strArr=getList(name,sign);
		for(int j=0;j<strArr.size();j++)
		{
			if(index==j){
				l=Long.parseLong(strArr.get(j));
			}
		}	
		return l;
	}

	/**
	 * Only the spellings true, TRUE and True count as true; anything else, such as "tRUE" or a
	 * missing key, gives false.
	 */
	public boolean getBoolean(String name) {
		boolean rb = false;
		if (attributes.get(name) != null) {
			String chs=attributes.get(name);
			if (chs.equals("true") || chs.equals("TRUE")
					|| chs.equals("True")) {
				rb = true;
			}
		}
		return rb;
	}
	public boolean getBoolean(String name ,int index) {
		boolean rb=false;
		List<String> strArr=getList(name);
		for(int j=0;j<strArr.size();j++)
		{
			if(index==j){
				if("true".equals(strArr.get(j)) || "TRUE".equals(strArr.get(j))
						|| "True".equals(strArr.get(j))){
					rb=true;
				}
			}
		}	
		return rb;
	}
	public boolean getBoolean(String name ,String sign,int index) {
		if(sign.equals("")){
			sign=MARK;
		}
		boolean rb=false;
		List<String> strArr=getList(name,sign);
		for(int j=0;j<strArr.size();j++)
		{
			if(index==j){
				if("true".equals(strArr.get(j)) || "TRUE".equals(strArr.get(j))
						|| "True".equals(strArr.get(j))){
					rb=true;
				}
			}
		}	
		return rb;
	}

	/**
	 * Splits the value from getStr on §, turning "null" items into null and 卍 items into "". For
	 * "a§卍§null" the result is [a, "", null]; a missing key gives an empty list.
	 */
	public List<String> getList(String name) {
		List<String> arrayList=new ArrayList<String>();
		String strIDs=getStr(name);
		if(strIDs!=null){
			String[] str=strIDs.split(MARK);
			for(int i=0;i<str.length;i++)
			{
				if(str[i].equals("null")){
					arrayList.add(null);
				}else if(str[i].equals(WAN)){
					arrayList.add("");
				}else{
					arrayList.add(str[i]);
				}			
			}
			return arrayList;		
		}else{
			return arrayList;
		}
		
	}
	public List<String> getList(String name,String sign) {
		List<String> arrayList=new ArrayList<String>();
		if(sign.equals("")){
			sign=MARK;
		}
		String strIDs=getStr(name);
		if(strIDs!=null){
			// String.split treats sign as a regular expression, so signs such as "|", "." or "$"
			// must be escaped by the caller to split literally.
			String[] str= strIDs.split(sign);		
			for(int i=0;i<str.length;i++)
			{
				if(str[i].equals("null")){
					arrayList.add(null);
				}else if(str[i].equals(WAN)){
					arrayList.add("");
				}else{
					arrayList.add(str[i]);
				}			
			}
			return arrayList;		
		}else{
			return arrayList;
		}
		
	}
	
	
	
	
	/**
	 * Unlike addAttrib, null becomes "" and "" is stored as is rather than as 卍.
	 */
	public void addAttribute(String name, String value) {
		if (value == null) {
			value = "";
		}
		this.attributes.put(name, value);
	}
	public void addAttribute(String name, int value) {
		this.attributes.put(name, value+"");
	}
	public void addAttribute(String name, boolean value) {
		this.attributes.put(name, value+"");
	}
	
	public String getString(String name) {
		String rs="";
		if(attributes.get(name)!=null){
			rs= attributes.get(name);
		}
		return rs;
	}
	
	/**
	 * Pair order follows the HashMap and is not fixed. Cutting two characters removes the final
	 * §§; an empty map yields "", which the String constructor cannot parse.
	 */
	public String toJSONString() {
		String string = "";
		if (attributes != null && attributes.size() > 0) {		
			string = "{";
			for (String key : attributes.keySet()) {
				String value = attributes.get(key);
				string += key + MARK + ":" + value + MARK + MARK;
			}
			string = string.substring(0, string.length() - 2) + "}";
		}
		return string;
	}
	@Override
	public String toString() {
		String string = "";
		if (attributes != null && attributes.size() > 0) {		
			string = "{";
			for (String key : attributes.keySet()) {
				String value = attributes.get(key);
				string += key + MARK + ":" + value + MARK + MARK;
			}
			string = string.substring(0, string.length() - 2) + "}";
		}
		return string;
	}
	
	public String getJSONString() {
		return jsonString;
	}
	
	private int StrToInt(String ch) {
		int i = 0;
		if (ch == null || ch.equals("") || ch.equals("null")) {
			i = 0;
		} else {
			i = Integer.parseInt(ch);
		}
		return i;
	}
	/**
	 * Builds one JSON object from the fields that getFiledsInfo returns, giving every field but
	 * the last a trailing comma.
	 */
	public String Obj_To_JsonStr(Object obj) {
		String resultstr = "";
		List<Map> fields = getFiledsInfo(obj);
		String oneJstr="{";
		for(int i=0;i<fields.size();i++){
			Map<String,Object> miTest = fields.get(i);
			String typeTp="";
			String nameTp="";
			Object valueTp=null;
			for (String key : miTest.keySet()) {
				Object value = miTest.get(key);
				if(key.equals("type")){
					typeTp=(String)value;
				}
				if(key.equals("name")){
					nameTp=(String)value;
				}
				if(key.equals("value")){
					valueTp=value;
				}
			}
		    if(i!=fields.size()-1){
		    	oneJstr+=addAttribute(typeTp,nameTp,valueTp);
		    }else{
		    	oneJstr+=addAttribute(typeTp,nameTp,valueTp,"");
		    }		    
		}
		// A last field that writes nothing, such as a null String, leaves the previous field's
		// comma dangling; e.g. id=1 then name=null gives {"id":1, before this trim and {"id":1}
		// after.
		if(oneJstr.endsWith(",")){
			oneJstr=oneJstr.substring(0,oneJstr.length()-1);
		}
		oneJstr+="}";
		resultstr=oneJstr;
		return resultstr;
	}
	public String OneListObj_To_JsonStr(List<Object> oneList) {
		String resultstr = "[";
		
		for(int i=0;i<oneList.size();i++){
			if(i!=oneList.size()-1){
				resultstr+=Obj_To_JsonStr(oneList.get(i))+",";
			}else{
				resultstr+=Obj_To_JsonStr(oneList.get(i));
			}
		}
		
		
		return resultstr+"]";
	}
	
	/**
	 * Each inner list becomes its own bracketed array, e.g. inner lists of one and zero objects
	 * give [[{...}],[]].
	 */
	public String TwoListObj_To_JsonStr(List<List<Object>> twoLists) {
		String resultstr = "[";
		
		for(int i=0;i<twoLists.size();i++){
			 
			resultstr+="[";
			for(int j=0;j<twoLists.get(i).size();j++){
				if(j!=twoLists.get(i).size()-1){
					resultstr+=Obj_To_JsonStr(twoLists.get(i).get(j))+",";
				}else{
					resultstr+=Obj_To_JsonStr(twoLists.get(i).get(j));
				}
			}
			if(i!=twoLists.size()-1){
				resultstr+="],";
			}else{
				resultstr+="]";
			}
		}
		
		return resultstr+"]";
	}
	
	public String ThreeListObj_To_JsonStr(List<List<List<Object>>> threeLists) {
		String resultstr = "[";
		
		for(int i=0;i<threeLists.size();i++){
			 
			resultstr+="[";
			for(int j=0;j<threeLists.get(i).size();j++){
				resultstr+="[";
				for(int k=0;k<threeLists.get(i).get(j).size();k++){
					if(k!=threeLists.get(i).get(j).size()-1){
						resultstr+=Obj_To_JsonStr(threeLists.get(i).get(j).get(k))+",";
					}else{
						resultstr+=Obj_To_JsonStr(threeLists.get(i).get(j).get(k));
					}
				}
				if(j!=threeLists.get(i).size()-1){
					resultstr+="],";
				}else{
					resultstr+="]";
				}
			}			
			if(i!=threeLists.size()-1){
				resultstr+="],";
			}else{
				resultstr+="]";
			}
		}
		
		return resultstr+"]";
	}
	
	
	
	
	
	/**
	 * Chooses output by substring of Class.toString(): int and float primitives are written
	 * unquoted, String values quoted, and List values as arrays. Types matching none of these,
	 * such as long, double, boolean or Integer, produce "" and drop out of the object.
	 */
	private String addAttribute(String type, String name, Object value,String endStr) {
		String str="";
		//int, float
		if(type.contains("int")||type.contains("float")){
			str="\"" + name + "\":" + value + endStr;
		}
		//String
		if(type.contains("String")){
			if(value==null){
				str="";
			}else{
				// Backslashes are escaped before quotes so the backslashes added for quotes are
				// not doubled again.
				str="\"" + name + "\":\"" + String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"" + endStr;
			}
		}
		// The int branch above also matches List, since "interface java.util.List" contains "int";
		// this branch must stay after it to overwrite that result.
		if(type.contains("List")&&value==null){
			str="\"" + name + "\":null" + endStr;
		}else if(type.contains("List")){
			String vStr="";
			// Items are joined using their toString() with no quotes, e.g. a list of 1 and 2 gives
			// [1,2].
			List<Object> vList=(List<Object>)value;
			for(int i=0;i<vList.size();i++){
				if(i!=vList.size()-1){
					vStr+=vList.get(i)+",";
				}else{
					vStr+=vList.get(i)+"";
				}
			}
			str="\"" + name + "\":["+vStr+"]" + endStr;
		}
		return str;
	}
	private String addAttribute(String type, String name, Object value) {
		return addAttribute(type,name,value,",");
	}
	/**
	 * Calls the public no-argument getter named get plus the capitalised field name, e.g.
	 * getCount() for count; if there is none, or it throws, the value is null.
	 */
	private Object getFieldValueByName(String fieldName, Object o) {
		Object value = null;
		try {
			String firstLetter = fieldName.substring(0, 1).toUpperCase();
			String getter = "get" + firstLetter + fieldName.substring(1);
			Method method = o.getClass().getMethod(getter, new Class[] {});
			value = method.invoke(o, new Object[] {});
		} catch (Exception e) {
		}

		return value;
	}
	private String[] getFiledName(Object o){
		Field[] fields=o.getClass().getDeclaredFields();
		String[] fieldNames=new String[fields.length];
		for(int i=0;i<fields.length;i++){
			fieldNames[i]=fields[i].getName();
		}
		return fieldNames;
	}
	/**
	 * Covers only fields declared by the object's own class, private and static ones included,
	 * inherited ones not; reflection returns them in no fixed order, so JSON key order is not
	 * guaranteed.
	 */
	private List<Map> getFiledsInfo(Object o){
		Field[] fields=o.getClass().getDeclaredFields();
		String[] fieldNames=new String[fields.length];
		List<Map> list = new ArrayList<Map>();
		
		for(int i=0;i<fields.length;i++){
			Map<String,Object> infoMap = new HashMap<String,Object>();
			infoMap.put("type", fields[i].getType().toString());
			infoMap.put("name", fields[i].getName());
			infoMap.put("value", getFieldValueByName(fields[i].getName(), o));
			list.add(infoMap);
		}		
		return list;
	}
	private Object[] getFiledValues(Object o){
		String[] fieldNames=this.getFiledName(o);
		Object[] value=new Object[fieldNames.length];
		for(int i=0;i<fieldNames.length;i++){
			value[i]=getFieldValueByName(fieldNames[i], o);
		}
		return value;
	}
}
