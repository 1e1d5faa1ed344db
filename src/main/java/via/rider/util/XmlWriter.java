/*
 * Builds XML text in memory by writing serializer events into a StringWriter, with every tag
 * placed in one namespace fixed at construction. Tag methods return this so calls can be chained,
 * and toString flushes the serializer before reading the buffer.
 */
package via.rider.util;

import android.text.TextUtils;
import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Wrapper for creating XML text
 */

public class XmlWriter {

    private XmlSerializer serializer;

    private StringWriter writer;

    private String namespace;

    public XmlWriter(@Nullable final String namespace) throws IOException {
        this.serializer = Xml.newSerializer();
        this.writer = new StringWriter();

        this.serializer.setOutput(writer);

        // A null namespace becomes "", so every tag call below gets a non-null namespace.
        this.namespace = TextUtils.isEmpty(namespace) ? "" : namespace;
    }

    /**
     * A null value writes nothing at all, not even an empty element.
     */
    public XmlWriter addTextElement(@NonNull final String name, @Nullable final Object value) throws IOException {
        if (value != null) {
            startTag(name);
            serializer.text(value.toString());
            endTag(name);
        }

        return this;
    }

    /**
     * The caller must close each tag with endTag using the same name, in reverse order.
     */
    public XmlWriter startTag(@NonNull final String name) throws IOException {
        serializer.startTag(namespace, name);

        return this;
    }

    @NonNull
    @Override
    public String toString() {
        try {
            // Buffered events may not have reached the writer until flushed; if flushing fails,
            // the text written so far is returned.
            serializer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return writer.toString();
    }

    public XmlWriter endTag(@NonNull final String name) throws IOException {
        serializer.endTag(namespace, name);

        return this;
    }


}
