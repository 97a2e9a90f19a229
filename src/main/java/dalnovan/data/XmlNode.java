/*
 * Keeps a generic XML element tree whose nodes hold string attributes in a map, child nodes and
 * text runs in a vector, a parent link, and a changed flag that spreads up to every ancestor that
 * is not yet flagged. Node classes register tag-to-class pairs per owning class in one static
 * registry, and lookups walk up the superclass chain. Export first calls the no-argument
 * xmlExport() hook on every node, then writes indented ISO-8859-1 XML with an explicit stack.
 * Import runs a SAX handler that builds child nodes through the registry. A shared lock object
 * guards accessors, export and import.
 */
package dalnovan.data;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * default implementation for xmlexportable objects using a HashMap for
 * attributes and a Vector for children. special elements have to implement
 * xmlexport manually
 *
 */

public class XmlNode {

	/**
	 * Building an instance registers its tag and class in both directions under xmlnodeclass in
	 * the static registry. A second registration of the same tag or class for one owning class
	 * overwrites the first.
	 */
	protected static class TagMapper {

		String tag;
		Class clazz;

		TagMapper(Class xmlnodeclass, String tag, Class clazz) {
			this.tag = tag;
			this.clazz = clazz;
			
			// The key is the class of the node that owns the children, so a pairing applies to
			// children of that parent type and, through the superclass walk in the lookups, of its
			// subclasses.
			ClassToMapper ctm = (ClassToMapper) classToMapper.get(xmlnodeclass);
			if (ctm == null){
				ctm = new ClassToMapper();
				classToMapper.put(xmlnodeclass, ctm);
			}
			
			ctm.classToTag.put(clazz, tag);
			ctm.tagToClass.put(tag, clazz);
		}
	}

		

	/**
	 * Holds the two maps for one owning class; TagMapper fills both together so each one mirrors
	 * the other.
	 */
	protected static class ClassToMapper {
		HashMap classToTag = new HashMap();
		HashMap tagToClass = new HashMap();
	}
	
	/**
	 * Keyed by owning node class; filled only by TagMapper constructors and read by the two
	 * lookups below.
	 */
	static HashMap classToMapper = new HashMap();


	/**
	 * Starts at this node's runtime class and moves up through its superclasses; the first class
	 * that maps clazz wins, so a subclass can replace a tag its base registered. For example, if
	 * only Base maps Child to "child", a Sub node finds "child" on the second step; with no
	 * mapping up to Object the result is null.
	 */
	private final String getTagForClass(Class clazz) {
		String result = null;
		Class xmlnodeclass = getClass();
		
		while (xmlnodeclass != null && result == null) {
			ClassToMapper ctm = (ClassToMapper) classToMapper.get(xmlnodeclass);
			if (ctm != null) {
				result = (String) ctm.classToTag.get(clazz);
			}
			xmlnodeclass = xmlnodeclass.getSuperclass();
		}

		return result;
	}

	/**
	 * The reverse of getTagForClass with the same upward walk; the import handler calls it on the
	 * parent node to choose the class for a child element.
	 */
	private final Class getClassForTag(String tag) {
		Class result = null;
		Class xmlnodeclass = getClass();
		
		while (xmlnodeclass != null && result == null) {
			ClassToMapper ctm = (ClassToMapper) classToMapper.get(xmlnodeclass);
			if (ctm != null) {
				result = (Class) ctm.tagToClass.get(tag);
			}
			xmlnodeclass = xmlnodeclass.getSuperclass();
		}

		return result;
	}
	
	/**
	 * Thrown by xmlGetName when no tag can be found; export wraps it in a RuntimeException.
	 */
	class ClassWithoutTagName extends Exception{

		public ClassWithoutTagName() {
			super();
		}

		public ClassWithoutTagName(String message) {
			super(message);
		}

		public ClassWithoutTagName(String message, Throwable cause) {
			super(message, cause);
		}

		public ClassWithoutTagName(Throwable cause) {
			super(cause);
		}
		
	}

	/**
	 * Monitor for the accessors and for export; nodes built by import receive the handler's lock
	 * through xmlImport(Object).
	 */
	private Object lockObj = null;
	private String inputfile = null;

	private static final String encoding = "ISO-8859-1";

	private HashMap xml_attributes = new HashMap();
	private Vector xml_children = new Vector();
	/**
	 * Used to look up this node's tag name and to carry the changed flag upward.
	 */
	private XmlNode xml_parent;
	// tag of a node read from an unregistered element, written again on export
	private String xml_tag = null;
	/**
	 * Set by xmlSetChanged and cleared in the shown code only when import finishes an element.
	 */
	private boolean xml_changed = false;
	private boolean xml_importing = true; // node is currently being imported

	long time_startElement;
	long time_endElement;


	/**
	 * 
	 * @param lockobj
	 *            xmlImport() and xmlExport() will synchronize on that object
	 */
	public XmlNode(Object lockobj, XmlNode parent) {
		// A null lock falls back to the node itself.
		lockObj = (lockobj != null) ? lockobj : this;
		xml_parent = parent;
		xml_importing = false;
	}

	/**
	 * Used by import; the lock is replaced when the element ends, while the parent stays null and
	 * the importing flag stays true until then.
	 */
	public XmlNode() {
		lockObj = new Object();
	}

	/**
	 * Hook the import handler calls once an element's attributes and children are in place; the
	 * base only adopts the lock, so an override that does not store it keeps this node's own new
	 * Object().
	 */
	public void xmlImport(Object lockobj) {
		this.lockObj = lockobj;
	}

	public Object lockObj() {
		return lockObj;
	}

	/**
	 * Hook run on every node before serialization; the base does nothing, and children it adds are
	 * also prepared and written.
	 */
	public void xmlExport() {
	}

	/**
	 * remembers the changed status in this objects and all
	 * parent objects
	 *
	 */
	public void xmlSetChanged() {
		// Stops walking at the first node already flagged, so later calls on a flagged node do no
		// work.
		if (!xml_changed) {

			xml_changed = true;

			if (xml_parent != null)
				xml_parent.xmlSetChanged();
		}
	}

	/**
	 * Needs a no-argument constructor the caller may access; subclasses can override to build
	 * nodes differently.
	 */
	protected XmlNode createInstance(Class clazz)
	throws InstantiationException, IllegalAccessException {
		return (XmlNode) clazz.newInstance();
	}
	
	/**
	 * Decides whether text is kept on import and written on export, and whether indentation and
	 * newlines are left out around tags.
	 */
	public boolean allowCharacterContent() {
		return false;
	}

	/**
	 * A tag kept from import wins; otherwise the parent's registry decides, so a node with neither
	 * an imported tag nor a parent throws.
	 */
	protected String xmlGetName() throws ClassWithoutTagName {
		if (xml_tag != null)
			return xml_tag;
		if (xml_parent == null) {
			throw new ClassWithoutTagName("XmlNode " + this.toString() + " (type: "
					+ this.getClass().getName()
					+ ") has no parent to get its name.");
		}
		
		String result = xmlGetParent().getTagForClass(getClass());
		if (result == null) {
			throw new ClassWithoutTagName("XmlNode-type for " + this.getClass().getCanonicalName() + " is not declared in " +
					"XmlNode "  + xml_parent.toString() + " (type" + xml_parent.getClass().getCanonicalName()+ ")");
		}
			
		return result;
	}


	public void xmlExport(OutputStream os) throws IOException {
		synchronized (lockObj) {

			/*
			 * let this node and all descendant nodes prepare for export
			 */
			Vector stack = new Vector();
			// First pass is depth-first over an explicit stack; each hook runs before that node's
			// children are read, and String children are skipped by the instanceof test.
			stack.add(this);

			int stacksize;
			while (((stacksize = stack.size())) > 0) {

				Object o = stack.remove(stacksize - 1);

				if (o instanceof XmlNode) {

					XmlNode n = (XmlNode) o;
					n.xmlExport();
					stack.addAll(n.xml_children);

				}

			}

			stack = new Vector();

			// One entry per open element: an iterator over its remaining children, the indent for
			// its end tag and for its children, and whether text may sit inside it or beside it.
			class StackEntry {
				Iterator it;
				XmlNode node;
				String parentprefix;
				String prefix;
				boolean allowInnerCharacterConntent;
				boolean allowOuterCharacterConntent;
				StackEntry(Iterator it, XmlNode node, String parentprefix, String prefix, boolean allowInnerCharacterConntent, boolean allowOuterCharacterConntent) {
					this.it = it;
					this.node = node;
					this.prefix = prefix;
					this.parentprefix = parentprefix;
					this.allowInnerCharacterConntent = allowInnerCharacterConntent;
					this.allowOuterCharacterConntent = allowOuterCharacterConntent;
				}
			}
			StackEntry se;

			try {
				// All output is encoded as ISO-8859-1, matching the header; String.getBytes
				// replaces characters outside that set with the charset's replacement byte.
				os.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n".getBytes("iso-8859-1"));

				// A root without children is written as one self-closing tag.
				if (xml_children.size() > 0) {
					StackEntry root = new StackEntry(xml_children.iterator(),
							this, "", "  ", allowCharacterContent(), false);
					writeTag(os, xmlGetName(), xml_attributes, false, "",
							root.allowInnerCharacterConntent,
							root.allowOuterCharacterConntent);

					stack.add(root);
					while ((stacksize = stack.size()) > 0) {
						// Peeks rather than pops: the entry stays until its iterator is exhausted,
						// then its end tag is written and it is removed.
						se = (StackEntry) stack.get(stacksize - 1);
						if (se.it.hasNext()) {
							Object o = se.it.next();

							if (o instanceof XmlNode) {
								XmlNode c = (XmlNode) o;
								// Re-links the child to the node that holds it so xmlGetName asks
								// the right parent; assigning the field directly leaves the
								// changed flag alone.
								c.xml_parent = se.node;
								if (c.xml_children.size() > 0) {
									// Indents grow by two spaces per level: at depth one the
									// child's start tag uses "  " and its own children "    ".
									// Whether text may sit beside the child is the parent's inner
									// setting.
									StackEntry newEntry = new StackEntry(
											c.xml_children.iterator(), c,
											se.prefix, se.prefix + "  ",
											c.allowCharacterContent(),
											se.allowInnerCharacterConntent);

									writeTag(os, c.xmlGetName(), c.xml_attributes,
											false, 

											se.prefix,
											newEntry.allowInnerCharacterConntent,
											newEntry.allowOuterCharacterConntent

									);
									stack.add(newEntry);
								} else {
									writeTag(os, c.xmlGetName(), c.xml_attributes,
											true, se.prefix, false,
											se.allowInnerCharacterConntent);
								}
							} else { // characters
								// Text children are masked and written only when their node allows
								// text; otherwise they are dropped.
								if (se.node.allowCharacterContent()) {
									os
											.write(mask(o.toString())
													.getBytes("iso-8859-1"));

								} else {
									// ignoring additional line
								}
							}

						} else {

							// The closing tag is indented only when no text may end right before
							// it, and gets a newline only when no text may follow; element a with
							// indent "  " and no text gives "  </a>\n".
							String endTag = "";
							if (! se.allowInnerCharacterConntent){
								endTag = endTag + se.parentprefix;
							}
							endTag = endTag + "</" + se.node.xmlGetName() + ">";
							if (! se.allowOuterCharacterConntent){
								endTag = endTag + "\n";
							}
							
							os.write(endTag.getBytes("iso-8859-1"));

							stack.remove(stacksize - 1);
						}
					}
				} else {
					writeTag(os, xmlGetName(), xml_attributes, true, "",
							allowCharacterContent(), false);
				}
			} catch (ClassWithoutTagName cwtn) {
				// The checked exception is not declared by this method, so it travels wrapped.
				throw new RuntimeException(cwtn);
			}
		}
	}

	/**
	 * Builds the whole document in memory first, so a failing export leaves the existing file
	 * untouched; an existing file is then renamed to name.yyyy.MM.dd-HH.mm.ss-S.bak before the new
	 * bytes are written. With onlyifneeded false it writes whatever the changed flag says.
	 */
	public void xmlExportFile(String filename, boolean onlyifneeded)
	throws IOException {
		if (!onlyifneeded || xmlHasChanged()) {
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				xmlExport(baos);
			} catch (RuntimeException re) {
				throw re;
			}
			File outf = new File(filename);
			if (outf.exists()) {
				SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy.MM.dd-HH.mm.ss-S");
				String time = sdf.format(Calendar.getInstance()
						.getTime());

				outf.renameTo(new File(outf.getAbsolutePath() + "." + time
						+ ".bak"));
			}

			try (FileOutputStream fos = new FileOutputStream(filename)) {
				fos.write(baos.toByteArray());
			}

		}

	}

	public boolean xmlHasChanged() {
		synchronized (lockObj) {
			return xml_changed;
		}
	}

	private static String mask(String s) {

		return XmlUtilities.maskHtml(s);

	}

	/**
	 * Indentation is written only when no text may sit beside the tag; ">" gets a newline unless
	 * inner text is allowed, "/>" unless outer text is allowed.
	 */
	private void writeTag(OutputStream os, String name, HashMap attr,
			boolean closed, String prefix,
			boolean allowInnerCharacterConntent,
			boolean allowOuterCharacterConntent
	) throws IOException {

		String tmp = "";
		if (! allowOuterCharacterConntent){
			tmp = prefix;
		}
		tmp = tmp + "<" + name;
		os.write(tmp.getBytes("iso-8859-1"));

		/*
		 * ache bei der reihenfolge der attribute, die kann bei einem HashMap
		 * mehrfach wechseln, wenn die elemente hinzugefuegt werden !
		 */

		Iterator it = attr.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			Object val = e.getValue();
			// Attributes whose value is null, as left by setAttr(key, null), are left out of the
			// output.
			if (val != null) {
				tmp = " "
					+ e.getKey().toString()
					+ "=\""
					+ mask( val != null ? val.toString() : "")
					+ "\"";
				os.write(tmp.getBytes("iso-8859-1"));
			}
		}

		if (closed) {
			tmp = "/>";
			if (! allowOuterCharacterConntent){
				tmp = tmp + "\n";
			}
		} else {
			tmp = ">";
			if (! allowInnerCharacterConntent){
				tmp = tmp + "\n";
			}
		}
		os.write(tmp.getBytes("iso-8859-1"));
	}

	/*
	 * File Import
	 */

	private class MyXmlHandler extends DefaultHandler {

		/**
		 * Nodes of the elements still open; the top is the element being read.
		 */
		Vector stack = new Vector();
		Object lockObj;

		public MyXmlHandler(Object lockObj) {
			this.lockObj = lockObj;
		}

		// Event Handlers

		public void endDocument() throws SAXException {
			super.endDocument();
		}

		public void endElement(String uri, String localName, String qName)
		throws SAXException {
			// The hook runs before the flags are cleared, so attribute changes it makes do not
			// leave a freshly imported node marked changed.
			XmlNode n = (XmlNode) stack.remove(stack.size() - 1);
			n.xmlImport(lockObj);
			n.xml_importing = false; // now finished !
			n.xml_changed = false;
		}

		public void startDocument() throws SAXException {
			super.startDocument();

		}

		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			super.startElement(uri, localName, qName, attributes);
			XmlNode n = null;

			try {

				// The first element fills the node import was called on; its existing attributes
				// and children are kept, and imported ones are added to them.
				if (stack.size() == 0) {

					/*
					 * the root element is imported into this node itself
					 */

					n = XmlNode.this;

				} else {

					String clazzname = null;
					XmlNode parent = (XmlNode) stack.get(stack.size() - 1);
					try {

						// An unregistered tag becomes a plain XmlNode that keeps qName, so it is
						// written back under the same name.
						Class clazz = parent.getClassForTag(qName);
						if (clazz != null) {
							n = createInstance(clazz);
						} else {
							n = new XmlNode();
							n.xml_tag = qName;
						}

						n.xml_importing = true;
						n.xml_parent = parent;
						// Added straight to the list: no duplicate check and no change marking.
						n.xml_parent.xml_children.add(n);

					} catch (RuntimeException re) {
						throw new RuntimeException("could not create XmlNode "
								+ qName + " in " + parent.getClass() + ")", re);
					}

				}

				for (int i = 0; i < attributes.getLength(); i++) {

					// Keyed by qualified name; a key already present is overwritten.
					n.xml_attributes.put(attributes.getQName(i), attributes
							.getValue(i));

				}

			} catch (InstantiationException e) {
				throw new SAXException(e);
			} catch (IllegalAccessException e) {
				throw new SAXException(e);
			}

			stack.add(n);

		}

		/**
		 * SAX may split one text run into several calls; each chunk is joined to a trailing String
		 * child, so "ab" sent as "a" then "b" ends as one child "ab". Whitespace between elements
		 * is kept too when text is allowed.
		 */
		public void characters(char[] ch, int start, int length)
		throws SAXException {
			super.characters(ch, start, length);
			
			XmlNode parent = (XmlNode) stack.get(stack.size() - 1);
			if (parent.allowCharacterContent()) {
			
				String text = new String(ch, start, length);
				
				int csize = parent.xml_children.size();
				if (csize > 0){
					Object lastnode = parent.xml_children.get(csize -1);
					if (lastnode instanceof String){
						text = ((String) parent.xml_children.remove(csize -1)) + text;
					}
					parent.xml_children.add(text);
				} else {
					parent.xml_children.add(text);
				}
			}
		}
	}

	/**
	 * Holds the lock for the whole parse.
	 */
	public void xmlImportFile(Object lockObj, String filename)
	throws SAXException, IOException {
		synchronized(lockObj) {
			FileInputStream fis = new FileInputStream(filename);
			xmlImportStream(lockObj, fis);
		}
	}
	
	public void xmlImportStream(Object lockObj, InputStream stream)
	 throws SAXException, IOException {
		
		synchronized(lockObj) {
		
		SAXParserFactory pf = SAXParserFactory
		.newInstance();

		// do not resolve external entities
		try {
			// External entities are switched off; if the factory rejects a feature, the error is
			// printed and parsing goes on with its defaults.
			pf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			pf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		SAXParser sp = null;
		try {
			sp = pf.newSAXParser();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		// The handler passes this lock to every finished node through xmlImport.
		MyXmlHandler handler = new MyXmlHandler(lockObj);

		sp.parse(stream, handler);

		}
	}

	public HashMap xmlGetAttributes() {
		synchronized(lockObj) {
			// Returns a copy of the map, so changes by the caller do not touch the node; keys and
			// values are shared.
			return new HashMap(xml_attributes);
		}
	}

	public Vector xmlGetChildren() {
		synchronized(lockObj) {
			// The copy may hold Strings for text as well as XmlNodes.
			return new Vector(xml_children);
		}
	}

	/**
	 * Children are found by identity: equal nodes (two descriptions of one program) are
	 * distinct children.
	 */
	private int childIndex(Object n) {
		for (int i = 0; i < xml_children.size(); i++)
			if (xml_children.get(i) == n)
				return i;
		return -1;
	}

	/**
	 * 
	 * @return true iff a new child was added
	 */
	public boolean xmlAddChild(XmlNode n) {
		synchronized(lockObj) {
			boolean result = false;

			if (childIndex(n) < 0) {
				xml_children.add(n);
				xmlSetChanged();
				result  =true;
			}
			n.xmlSetParent(this);

			return result;
		}
	}


	/**
	 * If newnode is already a child its place stays; otherwise it goes before nextnode, or at the
	 * end when nextnode is not a child. With [A,B], adding N before B gives [A,N,B], and before X
	 * gives [A,B,N].
	 */
	public boolean xmlAddChildBefore(XmlNode newnode, XmlNode nextnode) {
		synchronized(lockObj) {
			boolean result = false;

			if (childIndex(newnode) < 0) {
				int index = childIndex(nextnode);
				if (index < 0) {
					xml_children.add(newnode);		
				} else {
					xml_children.insertElementAt(newnode, index);
				} 
				xmlSetChanged();
				result  =true;
			}
			newnode.xmlSetParent(this);

			return result;
		}
	}

	/**
	 * Every element must be an XmlNode or the cast throws; the result is true if at least one node
	 * was new.
	 */
	public boolean xmlAddAllChildren(Vector v) {
		synchronized(lockObj) {
			boolean result = false;

			Iterator it = v.iterator();
			while (it.hasNext()) {
				XmlNode n = (XmlNode) it.next();
				if (childIndex(n) < 0) {
					xml_children.add(n);
					xmlSetChanged();
					result  =true;
				}

				n.xmlSetParent(this);
			}

			return result;
		}
	}

	/**
	 * The child's parent is cleared first, which flags the child without spreading further, then
	 * this node is flagged.
	 */
	public void xmlRemoveChild(XmlNode n) {
		synchronized(lockObj) {
			int index = childIndex(n);
			if (index >= 0) {
				xml_children.remove(index);
				n.xmlSetParent(null);
				xmlSetChanged();
			}
		}
	}

	/**
	 * Same steps as xmlRemoveChild for each element; the elements must be XmlNodes.
	 */
	public void xmlRemoveChildren(Enumeration e) {
		synchronized(lockObj) {
			while (e.hasMoreElements()) {
				XmlNode n = (XmlNode) e.nextElement();
				int index = childIndex(n);
				if (index >= 0) {
					xml_children.remove(index);
					n.xmlSetParent(null);
					xmlSetChanged();
				}
			}
		}
	}

	public XmlNode xmlGetParent() {
		synchronized(lockObj) {
			return xml_parent;
		}
	}

	/**
	 * Synchronizes on this node's lock, not the new parent's; the changed flag spreads to the new
	 * parent's ancestors.
	 */
	public void xmlSetParent(XmlNode p) {
		synchronized(lockObj) {
			if (xml_parent != p) {
				xml_parent = p;
				xmlSetChanged();
			}
		}
	}

	public String getAttr(String key) {
		synchronized(lockObj) {

			return (String) xml_attributes.get(key);

		}
	}

	public String removeAttr(String key) {
		synchronized(lockObj) {

			return (String) xml_attributes.remove(key);

		}
	}

	/**
	 * Splits on newline, the joint used by setStringArrayAttr; String.split drops trailing empty
	 * strings, so ["a",""] reads back as ["a"].
	 */
	public String[] getStringArrayAttr(String key){
		String result[] = null;
		String resultstr = getAttr(key);
		if (resultstr != null){
			result = resultstr.split("\n");
		}
		return result;
	}
	
	
	
	/**
	 * A null or empty collection stores null, so the attribute is left out of export and
	 * getStringArrayAttr returns null. Elements must be Strings for the typed toArray.
	 */
	public void setStringArrayAttr(String key, Collection c){
		if (c == null || c.size() <= 0){
			setAttr(key, (String) null);
		} else {
			setStringArrayAttr(key, (String[]) c.toArray(new String[c.size()]));
		}
	}

	/**
	 * Joins with newlines and no trailing one: ["a","b"] becomes "a\nb".
	 */
	public void setStringArrayAttr(String key, String[] value){
		if (value == null || value.length == 0){
			setAttr(key, (String) null);
		} else {
			StringBuffer buffer = new StringBuffer();
			for (int i=0; i< value.length -1; i++){
				buffer.append(value[i]).append("\n");
			}
			buffer.append(value[value.length -1]);

			setAttr(key, buffer.toString());
		}

	}

	/*
	 * typed attribute methods
	 */
	public URL getUrlAttr(String key, URL defaultval) {
		URL result = defaultval;

		synchronized(lockObj) {

			String s = (String) xml_attributes.get(key);
			if (s != null) {
				s = s.trim();
				if (s.length() > 0) {
					try {
						result = new URL(s);
					} catch (MalformedURLException e) {
						// use default
					}
				}

			}
		}

		return result;

	}
	/**
	 * The default applies only when the key is missing; any other text than "true", ignoring case
	 * and surrounding spaces, yields false, for example "yes".
	 */
	public boolean getBoolAttr(String key, boolean defaultval) {
		boolean result = defaultval;

		synchronized(lockObj) {

			String s = (String) xml_attributes.get(key);
			if (s != null) {
				result = s.trim().equalsIgnoreCase("true");
			}
		}

		return result;

	}

	/**
	 * Unlike the URL and boolean getters the value is not trimmed, so " 5" fails to parse and
	 * yields the default.
	 */
	public long getLongAttr(String key, long defaultval) {
		long result = defaultval;

		synchronized(lockObj) {

			String s = (String) xml_attributes.get(key);
			if (s != null) {
				try {
					result = Long.parseLong(s);
				} catch (NumberFormatException e) {
					// use default
				}
			}
		}

		return result;

	}

	public void setLongAttr(String key, long val) {
		setAttr(key, Long.toString(val));
	}


	/**
	 * Range -128 to 127; "200" fails to parse and yields the default.
	 */
	public byte getByteAttr(String key, byte defaultval) {
		byte result = defaultval;

		synchronized(lockObj) {

			String s = (String) xml_attributes.get(key);
			if (s != null) {
				try {
					result = Byte.parseByte(s);
				} catch (NumberFormatException e) {
					// use default
				}
			}
		}

		return result;

	}

	public void setByteAttr(String key, byte val) {
		setAttr(key, Byte.toString(val));
	}



	/**
	 * Parse failures, including values beyond the int range, yield the default.
	 */
	public int getIntAttr(String key, int defaultval) {
		int result = defaultval;

		synchronized(lockObj) {

			String s = (String) xml_attributes.get(key);
			if (s != null) {
				try {
					result = Integer.parseInt(s);
				} catch (NumberFormatException e) {
					// use default
				}
			}
		}

		return result;

	}

	public void setAttr(String key, int value){
		setAttr(key, Integer.toString(value));
	}

	public void setAttr(String key, long value){
		setAttr(key, Long.toString(value));
	}

	public void setAttr(String key, boolean value){
		setAttr(key, (value) ? "true" : "false");
	}

	/**
	 * Stores and marks changed only when the value differs: old "a" and new "a" do nothing, null
	 * to null does nothing, old null and new "b" stores. Storing null keeps the key with a null
	 * value, which export skips and the getters treat as missing.
	 */
	public void setAttr(String key, String value){

		synchronized(lockObj) {

			String oldval = (String) xml_attributes.get(key);

			if (
					(oldval != null || value != null) &&
					(oldval == null || ! oldval.equals(value))
			) {

				xml_attributes.put(key, value);
				xmlSetChanged();

			}


		}
	}

}
