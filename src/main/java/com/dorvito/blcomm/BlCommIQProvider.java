/*
 * Turns the child element of an incoming IQ into a BlCommIQ by walking XML pull events up to the
 * closing query tag. It tracks the text of the latest element, keeps only the text of the
 * JSONValue element, and stores it as the JSONValue attribute; parse and I/O errors are printed
 * and thrown on.
 */
package com.dorvito.blcomm;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BlCommIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		BlCommIQ bCommIQ=new BlCommIQ();
		
		  String JSONValue = "";
		  
		  int eventType;
		  String name = "";
		  String value = "";
		try {
			eventType = parser.getEventType();
		
		   
		    do{	   
		       switch (eventType) {
			        case XmlPullParser.START_TAG:
			        	 if("query".equals(parser.getName())){		        		 
				        	}
				        else{      	
				        	name = parser.getName();
				        }
			     
			          break;
			        case XmlPullParser.TEXT:
			        	value = parser.getText();
			           break;
			        case XmlPullParser.END_TAG:
			           if( "query".equals(parser.getName())){
			        	   
			           }else if("blCommType".equals(parser.getName())){
			        	  
			           }else if( "JSONValue".equals(parser.getName())){
			        	   JSONValue=value;
			           }
			           
			           // Clearing value after every end tag stops an empty <JSONValue/> from
			           // picking up text left over from an earlier element.
			           value="";
			           break;			     
		       }  
	           // Stopping on the query end tag before calling next() leaves the parser on that tag
	           // without reading past the element.
	           if(eventType == XmlPullParser.END_TAG && "query".equals(parser.getName())){
	                break;
	            }
		       eventType = parser.next();
		   }while (true);
		    
		} catch (XmlPullParserException e) {
			// On a parse error no IQ is returned; the error is passed on to the caller.
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		bCommIQ.addAttribute("JSONValue", JSONValue);
		return bCommIQ;
	}
}
