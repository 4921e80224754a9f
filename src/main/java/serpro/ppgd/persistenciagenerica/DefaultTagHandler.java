/*
 * Receives callbacks from XMLSaxHandler for one registered lowercase tag path, with its attributes
 * or accumulated text.
 */
package serpro.ppgd.persistenciagenerica;

import org.xml.sax.Attributes;

public abstract class DefaultTagHandler{
	abstract public void startElement(String tagPath, Attributes attributes);
	abstract public void endElement(String tagPath, String text);
	abstract public void characters(String tagPath, String text);
}
