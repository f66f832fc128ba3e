/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.xml): writes a
 * document's fields as XML (one element per segment and field; numbered
 * sub-documents as repeated elements; dates as dd/MM/yyyy) and reads such XML
 * back into a data set, the text of a date field as a date, a number as it reads in its field's format (the fields that the spec leaves out
 * keep the document's content, whatever the XML holds for them).
 */
package so.kernel.core.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;

public final class Document2XML {
    private Document2XML() { }

    public static void writeXml(DataSet doc, OutputStream out, Document2XMLSpec spec) throws IOException {
        try {
            org.w3c.dom.Document x = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = x.createElement(spec.getRootName());
            x.appendChild(root);
            write(x, root, doc, "", spec);
            javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.transform(new DOMSource(x), new StreamResult(out));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void write(org.w3c.dom.Document x, Element parent, DataSet ds, String path, Document2XMLSpec spec) {
        for (Data d : ds.getChildren()) {
            String p = path.isEmpty() ? d.getName() : path + "." + d.getName();
            if (d instanceof KNumberedSubDataSet) {
                if (!spec.reaches(p)) continue; // a part that the XML does not keep: not even its empty ranks
                KNumberedSubDataSet s = (KNumberedSubDataSet) d;
                for (int i = 1; i <= s.countDocuments(); i++) {
                    Element e = x.createElement(d.getName());
                    write(x, e, s.getDocument(i), p, spec);
                    parent.appendChild(e); // an empty one too: the ranks of the next ones stay
                }
            } else if (d instanceof DataSet) {
                Element e = x.createElement(d.getName());
                write(x, e, (DataSet) d, p, spec);
                if (e.hasChildNodes()) parent.appendChild(e);
            } else if (d instanceof DataField && spec.keeps(p) && !((DataField) d).isEmpty() && !(d.getContent() instanceof byte[])) {
                Element e = x.createElement(d.getName());
                e.setTextContent(((DataField) d).getShownString("")); // numbers as the screen shows them
                parent.appendChild(e);
            }
        }
    }

    /** Reads the XML into a copy of the document's structure (the document itself is not changed). */
    public static DataSet readXml(DataSet doc, InputStream in, Document2XMLSpec spec) throws IOException, XmlParseException {
        org.w3c.dom.Document x;
        try {
            x = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (org.xml.sax.SAXException | javax.xml.parsers.ParserConfigurationException e) {
            throw new XmlParseException("The XML file cannot be read: " + e.getMessage(), e);
        }
        DataSet copy = (DataSet) doc.clone();
        for (DataField f : copy.allFields()) if (spec.keeps(path(copy, f))) f.setContentSilently(null); // what the XML leaves out stays as it is
        read(x.getDocumentElement(), copy, copy, spec);
        return copy;
    }

    /** A field's path in the XML's terms: numbered sub-documents without their ranks. */
    private static String path(DataSet root, Data d) {
        StringBuilder sb = new StringBuilder(d.getName());
        for (DataSet p = d.getParent(); p != null && p != root; p = p.getParent())
            if (!(p.getParent() instanceof KNumberedSubDataSet)) sb.insert(0, p.getName() + ".");
        return sb.toString();
    }

    private static void read(Element e, DataSet ds, DataSet root, Document2XMLSpec spec) {
        java.util.Map<String, Integer> counts = new java.util.HashMap<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element c = (Element) n;
            String name = c.getTagName();
            Data d = ds.getData(name);
            if (d instanceof KNumberedSubDataSet) {
                KNumberedSubDataSet s = (KNumberedSubDataSet) d;
                int i = counts.merge(name, 1, Integer::sum);
                if (i > s.countDocuments()) formats(s.at(1), s.at(i)); // a sub-document the document has not yet: its numbers read in the formats of its first one's
                read(c, s.at(i), root, spec);
            } else if (d instanceof DataSet) {
                read(c, (DataSet) d, root, spec);
            } else if (d instanceof DataField && spec.keeps(path(root, d))) {
                ((DataField) d).setContentSilently(content((DataField) d, c.getTextContent().trim()));
            }
        }
    }

    /** Gives the fields of a sub-document the numeric formats of the same fields of another. */
    private static void formats(DataSet from, DataSet to) {
        for (DataField f : to.allFields()) {
            DataField g = from.findDataField(path(to, f));
            if (g != null) f.setFormat(g.getFormat());
        }
    }

    /** A field's content from its text: for a date field the date written dd/MM/yyyy, else the text (a number kept as it reads in the field's format). */
    private static Object content(DataField field, String text) {
        if (field.getType() != java.util.Date.class) return field.sameNumberOr(text);
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("dd/MM/yyyy");
        f.setLenient(false);
        try {
            return f.parse(text);
        } catch (java.text.ParseException e) {
            return text;
        }
    }
}
