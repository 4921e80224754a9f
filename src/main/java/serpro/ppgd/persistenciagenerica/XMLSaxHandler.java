/*
 * Tracks the current element path as a slash-joined lowercase string and forwards SAX events to
 * the DefaultTagHandler registered for exactly that path. Text is gathered per element and reset
 * at each start and end tag, so a handler sees only the text since the last tag boundary.
 */
package serpro.ppgd.persistenciagenerica;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLSaxHandler extends DefaultHandler{
	  
	//path and value
	private Map<String, DefaultTagHandler> tagHandlers = new HashMap<String, DefaultTagHandler>();
	private StringBuffer tagPath;
	private StringBuffer text = new StringBuffer();
	   
	   
	public XMLSaxHandler() {
		tagPath = new StringBuffer();
	}
	   
	//given a path it will initialize what to do with its content
	public void addTagHandler(String tagPath, DefaultTagHandler tagHandler){
		// Keys are lowercased to match the paths built in startElement, so registration ignores
		// case; registering the same path again replaces the earlier handler.
		tagHandlers.put(tagPath.toLowerCase(), tagHandler);
	}
	
	@Override
	public void startDocument() throws SAXException {
	}
	   
	@Override
	public void endDocument() throws SAXException {
	}
	   
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {   
		// SAX may deliver one element's text in several chunks, so each call passes the handler
		// everything accumulated so far, not just this chunk.
		text.append(ch, start, length);
		if(tagHandlers.containsKey(tagPath.toString())){
			DefaultTagHandler tagHandler = tagHandlers.get(tagPath.toString());
			tagHandler.characters(tagPath.toString(), text.toString());
		}
	}
	   
	@Override
	public void startElement(String uri, String localName, String tag, Attributes attributes) throws SAXException {  		   
		tagPath.append("/"+tag.toLowerCase());
		if(tagHandlers.containsKey(tagPath.toString())){
			DefaultTagHandler tagHandler = tagHandlers.get(tagPath.toString());
			tagHandler.startElement(tagPath.toString(), attributes);
		}
		text.delete(0, text.length());
	}
	   
	@Override
	public void endElement(String uri, String localName, String tag) throws SAXException {
		if(tagHandlers.containsKey(tagPath.toString())){
			DefaultTagHandler tagHandler = tagHandlers.get(tagPath.toString());
			tagHandler.endElement(tagPath.toString(), text.toString());
		}
		text.delete(0, text.length());
		// Removes the trailing "/tag" segment: for "/a/b" and tag "b", deletion starts at index
		// 4-1-1=2, leaving "/a".
		tagPath.delete( tagPath.length()-tag.length()-1, tagPath.length() );
	}
}
