/*
 * Loads the emoji table once into a lazily created singleton; each line maps a drawable name to a
 * bracketed code, which is resolved to a resource id. The constructor fills two structures: a
 * code-to-resource map, which getExpressionString uses to replace codes in text with ImageSpans,
 * and the paged emojiLists for the picker, where every page ends with a delete key. addFace and
 * getExpressionString share span, which sizes the drawable in dp.
 */
package com.bradatro.oa.im.imutil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.bradatro.oa.R;
import com.bradatro.oa.im.improvider.ChatEmoji;
import com.bradatro.oa.util.PxUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情文字代码与图片的转换。表情表来自 assets/syrenia_emoji，每行“图片名,[代码]”。
 */
public class FaceConversionUtil {

	/** 每页表情数，另加一个删除键 */
	private static final int PAGE_SIZE = 20;

	/**
	 * Matches a bracketed run with no inner brackets, such as [smile] in "hi[smile]"; in "[a[b]"
	 * only "[b]" matches.
	 */
	private static final Pattern FACE = Pattern.compile("\\[[^\\[\\]]+\\]");

	private static FaceConversionUtil instance;

	/** 分页的表情，每页末尾为删除键 */
	public List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();

	private final Map<String, Integer> faces = new HashMap<String, Integer>();

	private FaceConversionUtil(Context context) {
		List<String> lines = FileUtils.getEmojiFile(context);
		List<ChatEmoji> page = null;
		for (String line : lines == null ? new ArrayList<String>() : lines) {
			String[] parts = line.split(",");
			// A line is skipped when it does not have exactly one comma, or when its drawable name
			// is not found (getIdentifier returns 0).
			int resId = parts.length == 2 ? context.getResources().getIdentifier(parts[0], "drawable",
					context.getPackageName()) : 0;
			if (resId == 0) {
				continue;
			}
			// A duplicate code overwrites the earlier resource in faces but still adds another
			// picker entry.
			faces.put(parts[1], resId);
			if (page == null) {
				page = new ArrayList<ChatEmoji>();
			}
			page.add(new ChatEmoji(resId, parts[1]));
			// With 45 valid lines, the pages get 20, 20 and 5 emojis; each page is followed by the
			// delete key, giving 21, 21 and 6 items.
			if (page.size() == PAGE_SIZE) {
				closePage(page);
				page = null;
			}
		}
		if (page != null) {
			closePage(page);
		}
	}

	private void closePage(List<ChatEmoji> page) {
		page.add(new ChatEmoji(R.drawable.face_del_icon, ""));
		emojiLists.add(page);
	}

	public static synchronized FaceConversionUtil getInstace(Context context) {
		if (instance == null) {
			// The method is synchronized so that concurrent first calls build only one instance,
			// and the application context is kept so the singleton holds no activity.
			instance = new FaceConversionUtil(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 一个表情的图文，size 为图片边长（dp）
	 */
	public SpannableString addFace(Context context, int imgId, String character, int size) {
		SpannableString spannable = new SpannableString(character);
		spannable.setSpan(span(context, imgId, size), 0, character.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	/**
	 * 把文字中的表情代码换成图片
	 */
	public SpannableString getExpressionString(Context context, String str, int size) {
		SpannableString spannable = new SpannableString(str == null ? "" : str);
		Matcher m = FACE.matcher(spannable);
		while (m.find()) {
			Integer resId = faces.get(m.group());
			// Bracketed text that is not a known code stays as plain text.
			if (resId != null) {
				spannable.setSpan(span(context, resId, size), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	private ImageSpan span(Context context, int resId, int size) {
		Drawable d = context.getResources().getDrawable(resId);
		int px = PxUtil.dip2px(context, size);
		d.setBounds(0, 0, px, px);
		return new ImageSpan(d);
	}
}
