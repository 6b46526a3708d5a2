/*
 * Parses XML property lists into PList maps through a DOM parser with external entity and DTD
 * loading switched off. The three readPlist overloads differ only in their input source: each
 * resets the shared doc and plist fields, parses, and passes control to read(), which expects a
 * top-level dict. readGolfPList instead expects a top-level array of dicts and stores the result
 * under a single key. Both walkers pair each key element with the next element sibling and convert
 * string, real and integer values, passing over any other value type without storing it.
 */
package com.brirebex.mobile.util;

import android.util.Log;

import com.brirebex.mobile.data.PList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Plist xml reader
 *
 */
public class PlistReader
{
    /**
     * read() and readGolfPList return an empty PList, with no error, unless the root is <plist>
     * with a version attribute exactly equal to this value.
     */
    private static final String VERSION = "1.0";

    /**
     * These element names are compared with getNodeName(), so matching is exact and
     * case-sensitive.
     */
    private static final String ARRAY = "array";

    private static final String DICT = "dict";

    private static final String KEY = "key";

    private static final String INTEGER = "integer";

    private static final String REAL = "real";

    private static final String STRING = "string";

    private static final String PLIST = "plist";

    /**
     * Every public read rebuilds these fields, so one reader must not run two parses at once. A
     * PList already returned is not cleared by the next parse, because plist is replaced rather
     * than emptied.
     */
    private Document doc;
    private PList plist;

    /**
     * Creates a document builder that does not resolve external entities or DTDs.
     */
    private static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException
    {
        // Each feature is set separately through trySetFeature, so a parser that lacks one still
        // yields a builder with the other features applied.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        trySetFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
        trySetFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
        trySetFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return factory.newDocumentBuilder();
    }

    private static void trySetFeature(DocumentBuilderFactory factory, String name, boolean value)
    {
        try
        {
            // Here ParserConfigurationException only means this parser does not know the feature;
            // it is ignored and the parser's default for that feature stays in force.
            factory.setFeature(name, value);
        }
        catch (ParserConfigurationException e)
        {
            // feature not supported by this parser
        }
    }

    /**
     * Read plist file
     *
     * @param file
     *            plist file
     * @return plist model
     * @throws FactoryConfigurationError
     * @throws Exception
     */
    public PList readPlist(File file) throws FactoryConfigurationError,
            Exception
        {
            // The readability check gives a clear message naming the path, and a missing file
            // fails here rather than inside the parser.
            Log.v("ReadPList", "" + file.getAbsolutePath());
        if (!file.canRead())
            throw new Exception("Can't read plist file: "
                    + file.getAbsolutePath());

        plist = new PList();
        DocumentBuilder dbuilder = newDocumentBuilder();
        doc = dbuilder.parse(file);
        return read();
    }

    /**
     * Returns next non text element
     *
     * @param node
     * @return
     */
    private Element getElementNode(Node node)
    {
        // Skips text, whitespace and comment nodes between elements; e.g. in "<dict>\n<key>", the
        // first child is a whitespace text node, and the <key> after it is returned. Returns null
        // when no element follows, which is how the callers' loops end.
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE)
            node = node.getNextSibling();

        return (Element) node;
    }

    /**
     * Read plist in memory.
     *
     * @param out
     * @return
     * @throws FactoryConfigurationError
     * @throws Exception
     */
    public PList readPlist(ByteArrayOutputStream out) throws FactoryConfigurationError,
    	    Exception
    	{
            plist = new PList();
    	    DocumentBuilder dbuilder = newDocumentBuilder();
    	    // Parses a copy of the bytes written to out so far; later writes to out are not seen.
    	    doc = dbuilder.parse(new ByteArrayInputStream(out.toByteArray()));
    	    return read();
    	}
    
    
    /**
     * Read plist input stream.
     *
     * @param inStream
     * @return
     * @throws FactoryConfigurationError
     * @throws Exception
     */
    public PList readPlist(InputStream inStream) throws FactoryConfigurationError,
            Exception
        {
            plist = new PList();
            DocumentBuilder dbuilder = newDocumentBuilder();
            doc = dbuilder.parse(inStream);
            return read();
        }

    private PList read() throws Exception
        {
            // A wrong root name or version returns the empty plist just created by the caller, not
            // an exception.
            Element elem = doc.getDocumentElement();
        if (!PLIST.equals(elem.getNodeName())
                || !VERSION.equals(elem.getAttribute("version")))
        {
            return plist;
        }
    
            // A root with no element child leaves elem null, and the next line then throws
            // NullPointerException.
            elem = getElementNode(elem.getFirstChild());
        // Only a top-level dict is read; any other top-level element, such as an array, leaves the
        // result empty.
        if (DICT.equals(elem.getNodeName()))
        {
            elem = getElementNode(elem.getFirstChild());
    
            while (elem != null)
            {
                // elem holds the key and elTemp its value. A final key with no value after it
                // leaves elTemp null, so the type checks below throw NullPointerException.
                Element elTemp = getElementNode(elem.getNextSibling());
    
                if (!KEY.equals(elem.getNodeName()))
                    throw new Exception("Plist format exception");
    
                if (STRING.equals(elTemp.getNodeName()))
                {
                    // Values are read from the first child text node, so an empty element such as
                    // <string/> throws NullPointerException.
                    plist.put(elem.getFirstChild().getNodeValue(), elTemp
                            .getFirstChild().getNodeValue());
                }
                else if (REAL.equals(elTemp.getNodeName()))
                {
                    // For example, <real>1.5</real> is stored as Float 1.5; text that is not a
                    // number throws NumberFormatException.
                    plist.put(elem.getFirstChild().getNodeValue(), new Float(
                            elTemp.getFirstChild().getNodeValue()));
                }
                else if (INTEGER.equals(elTemp.getNodeName()))
                {
                    // For example, <integer>42</integer> is stored as Integer 42; text such as
                    // 4.2, or a number outside the int range, throws NumberFormatException.
                    plist.put(elem.getFirstChild().getNodeValue(), new Integer(
                            Integer
                                    .parseInt(elTemp.getFirstChild()
                                            .getNodeValue())));
                }
                else if (ARRAY.equals(elTemp.getNodeName()))
                {
                    // An array keeps only its dict elements, each flattened into its own PList of
                    // string, real and integer values. Other elements in the array, and arrays
                    // nested inside those dicts, are dropped.
                    List<PList> plists = new ArrayList<PList>();
                    Element elArray = getElementNode(elTemp.getFirstChild());
                    
                    while (elArray != null)
                    {
                        if (DICT.equals(elArray.getNodeName()))
                        {
                            PList p = new PList();
    
                            Element elDict = getElementNode(elArray
                                    .getFirstChild());
                            while (elDict != null)
                            {
                                Element elTempDict = getElementNode(elDict
                                        .getNextSibling());
    
                                // Inside an array's dict the same key-then-value pairing is
                                // enforced, and a stray element aborts the whole read.
                                if (!KEY.equals(elDict.getNodeName()))
                                    throw new Exception(
                                            "Plist format exception");
                                
                                if (STRING.equals(elTempDict.getNodeName()))
                                {
                                    p.put(elDict.getFirstChild().getNodeValue(),
                                            elTempDict.getFirstChild()
                                                    .getNodeValue());
                                }
                                else if (REAL.equals(elTempDict.getNodeName()))
                                {
                                    p.put(elDict.getFirstChild().getNodeValue(),
                                            new Float(elTempDict
                                                    .getFirstChild()
                                                    .getNodeValue()));
                                }
                                else if (INTEGER
                                        .equals(elTempDict.getNodeName()))
                                {
                                    p.put(elDict.getFirstChild().getNodeValue(),
                                            new Integer(Integer
                                                    .parseInt(elTempDict
                                                            .getFirstChild()
                                                            .getNodeValue())));
                                }
    
                                // Steps past the value to the next key of the same dict.
                                elDict = getElementNode(elTempDict
                                        .getNextSibling());
                            }
                            
                            plists.add(p);
                        }
                        elArray = getElementNode(elArray.getNextSibling());
                    }
                    // The key maps to a List<PList>, which is empty if the array held no dict.
                    plist.put(elem.getFirstChild().getNodeValue(), plists);
                }
               
                // Values of types the chain above does not handle, such as true, false, date or a
                // nested dict, fall through without being stored and are stepped over here.
                elem = getElementNode(elTemp.getNextSibling());
            }
        }
            return plist;
        }
    
    /**
     * Reads a plist whose root holds an array of dicts. On success it returns a PList whose single
     * entry "array-dict" lists one PList per array element. A dict value may itself be an array of
     * dicts, which is read one level deeper than read() allows. Unlike the readPlist overloads,
     * this method parses the file itself and does not call read().
     */
    public PList readGolfPList(File file) throws Exception
        {
            Log.v("ReadPList", "" + file.getAbsolutePath());
        if (!file.canRead())
            throw new Exception("Can't read plist file: "
                    + file.getAbsolutePath());
    
        plist = new PList();
        DocumentBuilder dbuilder = newDocumentBuilder();
        doc = dbuilder.parse(file);
    
        Element elem = doc.getDocumentElement();
    
        if (!PLIST.equals(elem.getNodeName())
                || !VERSION.equals(elem.getAttribute("version"))){
            return plist;
        }
            // A root with no element child leaves elem null, and the next line then throws
            // NullPointerException.
            elem = getElementNode(elem.getFirstChild());
        // A top-level dict is not read here and yields an empty result; read() handles that shape.
        if (ARRAY.equals(elem.getNodeName()))
        {
            List<PList> plists = new ArrayList<PList>();
            elem = getElementNode(elem.getFirstChild());
            
            while (elem != null)
            {
                // A PList is created for every array element, so a non-dict element adds an empty
                // PList. List positions therefore match element positions: [dict, string, dict]
                // gives three entries, with the second one empty.
                PList p = new PList();
                if (DICT.equals(elem.getNodeName()))
                {
                    Log.v("PlistReader", " DICT PASSED");
                    Element elTemp = getElementNode(elem.getFirstChild());
                    
                    while (elTemp != null)
                    {
                        Element elTempDict = getElementNode(elTemp
                                .getNextSibling());
                        // Reads the key's first child before the key check. A key with no value
                        // after it throws NullPointerException here; a childless value logs as "".
                        Log.v("KEY-VALUE", elTemp.getNodeName() + " - " + elTemp.getFirstChild().getNodeValue() + " : " + elTempDict.getNodeName() + " - " + elTempDict.getTextContent());
                        
                        if (!KEY.equals(elTemp.getNodeName()))
                            throw new Exception(
                                    "Plist format exception");
                        
                        // Scalar values are converted as in read(): string as text, real as Float,
                        // integer as Integer.
                        if (STRING.equals(elTempDict.getNodeName()))
                        {
                            p.put(elTemp.getFirstChild().getNodeValue(),
                                    elTempDict.getFirstChild()
                                            .getNodeValue());
                        }
                        else if (REAL.equals(elTempDict.getNodeName()))
                        {
                            p.put(elTemp.getFirstChild().getNodeValue(),
                                    new Float(elTempDict
                                            .getFirstChild()
                                            .getNodeValue()));
                        }
                        else if (INTEGER
                                .equals(elTempDict.getNodeName()))
                        {
                            p.put(elTemp.getFirstChild().getNodeValue(),
                                    new Integer(Integer
                                            .parseInt(elTempDict
                                                    .getFirstChild()
                                                    .getNodeValue())));
                        }
                        else if (ARRAY.equals(elTempDict.getNodeName()))
                        {
                            // A nested array keeps only its dict elements, each as a PList of
                            // scalar values; arrays nested any deeper are dropped.
                            List<PList> pList = new ArrayList<PList>();
                            Element elArray = getElementNode(elTempDict.getFirstChild());
                            
                            while (elArray != null)
                            {
                                if (DICT.equals(elArray.getNodeName()))
                                {
                                    PList pData = new PList();

                                    Element elDict = getElementNode(elArray.getFirstChild());
                                    while (elDict != null)
                                    {
                                        Element elTempData = getElementNode(elDict.getNextSibling());

                                        // Keys in nested dicts are checked the same way, and a
                                        // non-key element where a key belongs aborts the whole
                                        // read.
                                        if (!KEY.equals(elDict.getNodeName()))
                                            throw new Exception("Plist format exception");

                                        if (STRING.equals(elTempData.getNodeName()))
                                        {
                                            pData.put(elDict.getFirstChild().getNodeValue(),
                                                    elTempData.getFirstChild()
                                                            .getNodeValue());
                                        }
                                        else if (REAL.equals(elTempData.getNodeName()))
                                        {
                                            pData.put(elDict.getFirstChild().getNodeValue(),
                                                    new Float(elTempData
                                                            .getFirstChild()
                                                            .getNodeValue()));
                                        }
                                        else if (INTEGER
                                                .equals(elTempData.getNodeName()))
                                        {
                                            pData.put(elDict.getFirstChild().getNodeValue(),
                                                    new Integer(Integer
                                                            .parseInt(elTempData
                                                                    .getFirstChild()
                                                                    .getNodeValue())));
                                        }
                                        elDict = getElementNode(elTempData.getNextSibling());
                                    }
                                    pList.add(pData);
                                }
                                elArray = getElementNode(elArray.getNextSibling());
                            }
                            // The nested list is stored under the outer dict's key, and it is
                            // empty if the array held no dict.
                            p.put(elTemp.getFirstChild().getNodeValue(), pList);
                        }
                        // Moves past the value to the next key; value types not handled above are
                        // skipped without being stored.
                        elTemp = getElementNode(elTempDict.getNextSibling());
                    }
                }
                plists.add(p);
                
                // Advances to the next array element, skipping any text between elements.
                elem = getElementNode(elem.getNextSibling());
                
            }
            // The list is stored under the fixed key "array-dict", and callers must read it back
            // with that exact string.
            plist.put("array-dict", plists);
        }
        // If the root check failed or the top-level element was not an array, this plist is empty.
        return plist;
    }
    
}
