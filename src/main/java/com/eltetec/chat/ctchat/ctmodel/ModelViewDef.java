/*
 * Holds model-definition and view-definition XML strings for one form. Callers either set them
 * directly or get them from an into-condition XML document. fromIntoConditionXml parses that
 * document and takes its condition-model and condition-view child elements. It serializes each one
 * and wraps it in model-def or view-def tags, so that the model and view parsers can read the
 * result like ordinary definitions. A section missing from the XML leaves its field unchanged. A
 * failure while serializing one element is only logged and does not stop the other element. The
 * class is Serializable and travels inside CtExecutes.
 */
package com.eltetec.chat.ctchat.ctmodel;

import com.eltetec.utils.DomUtils;
import com.eltetec.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ModelViewDef implements Serializable {
	private String modelDefStr;
	private String viewDefStr;

	public ModelViewDef() {
	}

	public ModelViewDef(String modelDefStr, String viewDefStr) {
		this.modelDefStr = modelDefStr;
		this.viewDefStr = viewDefStr;
	}

	public String getModelDefStr() {
		return modelDefStr;
	}

	public void setModelDefStr(String modelDefStr) {
		this.modelDefStr = modelDefStr;
	}

	public String getViewDefStr() {
		return viewDefStr;
	}

	public void setViewDefStr(String viewDefStr) {
		this.viewDefStr = viewDefStr;
	}

	public void fromIntoConditionXml(String intoConditionXml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止 DOCTYPE，防止外部实体注入；解析器不支持该特性时照常解析
		try {
			factory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl",
					true);
		} catch (ParserConfigurationException e) {
			Logger.e(e.getMessage(), e);
		}
		DocumentBuilder db = factory.newDocumentBuilder();
		// The string is encoded as UTF-8 bytes before parsing; malformed XML makes parse throw out
		// of this method.
		Document doc = db.parse(new ByteArrayInputStream(intoConditionXml
				.getBytes("UTF-8")));
		List<Element> list = DomUtils.findChildElementsByTagName(
				doc.getDocumentElement(), "condition-model", "condition-view");
		// 将 condition-model / condition-view 节点分别包装为 model-def / view-def
		for (Element element : list) {
			if (element != null) {
				TransformerFactory transFactory = TransformerFactory
						.newInstance();
				try {
					// Each element is serialized on its own, without an XML declaration, so it can
					// be embedded. For example, an element <condition-model><f/></condition-model>
					// becomes <model-def><condition-model><f/></condition-model></model-def>.
					StringWriter buffer = new StringWriter();
					Transformer transformer = transFactory.newTransformer();
					transformer.setOutputProperty(
							OutputKeys.OMIT_XML_DECLARATION, "yes");
					transformer.transform(new DOMSource(element),
							new StreamResult(buffer));
					// If more than one element has the same tag, the one processed last overwrites
					// the earlier ones.
					if ("condition-model".equals(element.getTagName())) {
						StringBuilder mod = new StringBuilder();
						mod.append("<model-def>").append(buffer.toString())
								.append("</model-def>");
						this.setModelDefStr(mod.toString());
					} else if ("condition-view".equals(element.getTagName())) {
						StringBuilder vie = new StringBuilder();
						vie.append("<view-def>").append(buffer.toString())
								.append("</view-def>");
						this.setViewDefStr(vie.toString());
					}
				} catch (Exception e) {
					Logger.e(e.getMessage(), e);
				}
			}
		}
	}
}
