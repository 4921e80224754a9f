/*
 * Checks that XMLSaxHandler passes SAX events only to the tag handler registered for a path. Per
 * the expected list, paths match case-insensitively and are reported in lower case. Elements with
 * the same name at another depth are ignored, and only the element's own direct text reaches the
 * handler.
 */
package serpro.ppgd.persistenciagenerica;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

public class XMLSaxHandlerTest {

	@Test
	public void entregaAoTratadorApenasOsElementosDoSeuCaminho() throws Exception {
		List<String> eventos = new ArrayList<String>();
		XMLSaxHandler handler = new XMLSaxHandler();
		handler.addTagHandler("/Dec/Id", new DefaultTagHandler() {
			public void startElement(String tagPath, Attributes attributes) {
				eventos.add("inicio " + tagPath);
			}
			public void characters(String tagPath, String text) {
				eventos.add("texto " + text);
			}
			public void endElement(String tagPath, String text) {
				eventos.add("fim " + tagPath + " " + text);
			}
		});
		// Trace: ID under Dec matches with text "abc". x/id sits at /dec/x/id and is skipped. The
		// last id yields text "b", but "c" inside y is not delivered and its end event carries
		// empty text. The "a" directly in Dec goes nowhere.
		String xml = "<Dec>a<ID>abc</ID><x><id>outro</id></x><id>b<y>c</y></id></Dec>";
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		assertEquals(List.of("inicio /dec/id", "texto abc", "fim /dec/id abc", "inicio /dec/id", "texto b", "fim /dec/id "),
				eventos);
	}
}
