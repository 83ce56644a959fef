/*
 * Stand-in for the outside HTTP services the code calls, where the hosts file points their names
 * here: the enterprise-credit API (/APIService/..., answered from the seed's enterprises) and the
 * business-card recognition clouds (BCRService/BCR_Crop and BCR_VCF2, /rt/ws/v1/ocr/bcard/recg),
 * which read the card by the QR code (a vCard) printed on it.
 */
package com.bradatro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.Telephone;
import ezvcard.property.Title;
import ezvcard.property.Url;

/**
 * Requests are routed by path prefix, and any other path returns false. Credit calls are answered
 * only from the enterprises the store holds, matched by exact id or name or by part of the name,
 * ten per page. When nothing matches, the reply has status 205 and an empty data string. Card
 * recognition decodes only a vCard held in a QR code in the image. A card with clear print but no
 * such code therefore gives code 4001 or an empty vCard, whereas a text-recognition service would
 * read the printed fields.
 */
class OutsideHttp {

	private static final int PAGE = 10;

	static boolean handle(Store store, HttpExchange ex, String path, Map<String, String> p, byte[] body) throws IOException {
		if (path.startsWith("/APIService/")) {
			credit(store, ex, path.substring(path.lastIndexOf('/') + 1), p);
		} else if (path.startsWith("/BCRService/")) {
			bcr(ex, path.endsWith("BCR_Crop"), body);
		} else if (path.startsWith("/rt/ws/v1/ocr/bcard/")) {
			JsonObject request = JsonParser.parseString(new String(body, "UTF-8")).getAsJsonObject();
			AccountHttp.send(ex, 200, "application/json", bcard(readCard(decodeBase64(request.get("image").getAsString()))).toString());
		} else {
			return false;
		}
		return true;
	}

	/** {status, message, data} as BusManageAsyncTask reads it; 205 is "not found". */
	private static void credit(Store store, HttpExchange ex, String call, Map<String, String> p) throws IOException {
		JsonElement data = null;
		String key = p.containsKey("id") ? p.get("id") : p.get("keyword");
		int skip = p.containsKey("skip") ? Integer.parseInt(p.get("skip")) : 0;
		if (call.equals("searchListPaging")) {
			JsonArray items = new JsonArray();
			int total = 0;
			for (JsonObject e : store.enterprises) {
				if (key != null && text(e, "name").contains(key)) {
					if (total >= skip && items.size() < PAGE) {
						JsonObject item = new JsonObject();
						item.add("id", e.get("id"));
						item.add("name", e.get("name"));
						item.add("oper_name", e.get("oper_name"));
						items.add(item);
					}
					total++;
				}
			}
			JsonObject page = new JsonObject();
			page.addProperty("total", total);
			page.add("items", items);
			data = total == 0 ? null : page;
		} else if (call.startsWith("getDetailBy") || call.startsWith("getContactInfoBy")) {
			JsonObject e = enterprise(store, key, !call.endsWith("ById"));
			if (e != null) {
				JsonObject d = e.deepCopy();
				if (call.startsWith("getContactInfo")) {
					d = new JsonObject();
					d.add("telephone", e.get("telephone"));
					d.add("email", e.get("email"));
				}
				data = d;
			}
		} else if (call.equals("getLawsuitDetail")) {
			for (JsonObject e : store.enterprises) {
				for (JsonElement l : list(e, "lawsuits")) {
					if (key != null && key.equals(text(l.getAsJsonObject(), "id"))) {
						data = l;
					}
				}
			}
		} else if (call.endsWith("ListById")) {
			// getInvestListById, getExecutionListById, getLawsuitListById
			String kind = call.equals("getInvestListById") ? "investments"
					: call.equals("getExecutionListById") ? "executions" : "lawsuits";
			JsonObject e = enterprise(store, key, false);
			if (e != null) {
				JsonArray all = list(e, kind);
				JsonArray items = new JsonArray();
				for (int i = skip; i < all.size() && items.size() < PAGE; i++) {
					items.add(all.get(i));
				}
				JsonObject page = new JsonObject();
				page.addProperty("total", all.size());
				page.add("items", items);
				data = page;
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("status", data == null ? 205 : 200);
		reply.addProperty("message", data == null ? "查询无结果" : "查询成功");
		if (data == null) {
			reply.addProperty("data", "");
		} else {
			reply.add("data", data);
		}
		AccountHttp.send(ex, 200, "application/json", reply.toString());
	}

	private static JsonObject enterprise(Store store, String key, boolean byName) {
		for (JsonObject e : store.enterprises) {
			if (key != null && key.equals(text(e, byName ? "name" : "id"))) {
				return e;
			}
		}
		return null;
	}

	private static String text(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static JsonArray list(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	/** The vCard the card's QR code carries, then the card image, as BCRService reads them. */
	private static void bcr(HttpExchange ex, boolean withImage, byte[] body) throws IOException {
		byte[] image = multipartFile(body);
		VCard card = readCard(image);
		String vcard = card == null ? "BEGIN:VCARD\r\nVERSION:3.0\r\nEND:VCARD\r\n" : Ezvcard.write(card).go();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(vcard.getBytes("UTF-8"));
		if (withImage && image != null) {
			out.write(image);
		}
		ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(200, out.size());
		OutputStream os = ex.getResponseBody();
		out.writeTo(os);
		os.close();
	}

	/** The first part's content of a multipart/form-data body. */
	private static byte[] multipartFile(byte[] body) {
		String head = new String(body, 0, Math.min(body.length, 2048), java.nio.charset.StandardCharsets.ISO_8859_1);
		int lineEnd = head.indexOf("\r\n");
		int start = head.indexOf("\r\n\r\n");
		if (lineEnd < 0 || start < 0) {
			return null;
		}
		byte[] boundary = ("\r\n" + head.substring(0, lineEnd)).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
		start += 4;
		for (int i = start; i + boundary.length <= body.length; i++) {
			boolean match = true;
			for (int j = 0; j < boundary.length && match; j++) {
				match = body[i + j] == boundary[j];
			}
			if (match) {
				byte[] file = new byte[i - start];
				System.arraycopy(body, start, file, 0, file.length);
				return file;
			}
		}
		return null;
	}

	private static byte[] decodeBase64(String text) {
		return java.util.Base64.getMimeDecoder().decode(text);
	}

	/** The vCard in the QR code of the image, or null when there is none. */
	static VCard readCard(byte[] image) {
		try {
			BufferedImage img = image == null ? null : ImageIO.read(new ByteArrayInputStream(image));
			if (img == null) {
				return null;
			}
			int[] pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
			RGBLuminanceSource source = new RGBLuminanceSource(img.getWidth(), img.getHeight(), pixels);
			String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			return text.contains("BEGIN:VCARD") ? Ezvcard.parse(text).first() : null;
		} catch (NotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	/** The card's fields as HWCloudResultInfo holds them; code "0" when a card was read. */
	static JsonObject bcard(VCard card) {
		JsonObject o = new JsonObject();
		if (card == null) {
			o.addProperty("code", "4001");
			o.addProperty("result", "no card found in the picture");
			return o;
		}
		o.addProperty("code", "0");
		o.addProperty("result", "");
		JsonArray name = new JsonArray();
		if (card.getFormattedName() != null) {
			name.add(card.getFormattedName().getValue());
		}
		o.add("name", name);
		JsonArray titles = new JsonArray();
		for (Title t : card.getTitles()) {
			titles.add(t.getValue());
		}
		o.add("title", titles);
		JsonArray comp = new JsonArray();
		JsonArray dept = new JsonArray();
		if (card.getOrganization() != null) {
			java.util.List<String> org = card.getOrganization().getValues();
			for (int i = 0; i < org.size(); i++) {
				(i == 0 ? comp : dept).add(org.get(i));
			}
		}
		o.add("comp", comp);
		o.add("dept", dept);
		JsonArray tel = new JsonArray();
		JsonArray mobile = new JsonArray();
		JsonArray fax = new JsonArray();
		for (Telephone t : card.getTelephoneNumbers()) {
			String number = t.getText() != null ? t.getText() : String.valueOf(t.getUri());
			if (t.getTypes().contains(TelephoneType.CELL)) {
				mobile.add(number);
			} else if (t.getTypes().contains(TelephoneType.FAX)) {
				fax.add(number);
			} else {
				tel.add(number);
			}
		}
		o.add("tel", tel);
		o.add("mobile", mobile);
		o.add("fax", fax);
		JsonArray email = new JsonArray();
		for (Email e : card.getEmails()) {
			email.add(e.getValue());
		}
		o.add("email", email);
		JsonArray addr = new JsonArray();
		for (Address a : card.getAddresses()) {
			StringBuilder sb = new StringBuilder();
			for (String part : new String[]{a.getRegion(), a.getLocality(), a.getStreetAddress()}) {
				if (part != null) {
					sb.append(part);
				}
			}
			addr.add(sb.toString());
		}
		o.add("addr", addr);
		JsonArray web = new JsonArray();
		for (Url u : card.getUrls()) {
			web.add(u.getValue());
		}
		o.add("web", web);
		return o;
	}
}
