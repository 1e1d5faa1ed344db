/*
 * Checks that XmlWriter chains tags and text elements into one string, writes an integer as its
 * digits, leaves out an element whose value is null, and escapes & as &amp;.
 */
package via.rider.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlWriterTest {

    @Test
    public void writesNestedElementsAndSkipsNullValues() throws Exception {
        XmlWriter xml = new XmlWriter(null)
                .startTag("card")
                .addTextElement("number", 4111)
                .addTextElement("cvv", null)
                .addTextElement("holder", "A & B")
                .endTag("card");
        assertEquals("<card><number>4111</number><holder>A &amp; B</holder></card>", xml.toString());
    }
}
