/*
 * Builds share-target menus for an Android activity and passes the chosen target to
 * ShareBuilder.share with a ShareType and a payload. The payload is a LinkShareInfo, a text body,
 * a file path or a one-element path array. Most public methods fill a list of dialog items whose
 * click listeners capture that payload, then show either an ImSimpleDialog through showD or an
 * ImageTextBaseDialog through showN. The two external-to-app methods call ShareBuilder directly,
 * with no dialog. Link URLs are built at click time by getUrl, getShareUrl or getRegisterLink,
 * which append the user's IM number from the application's contact service as an sid parameter.
 * Instances come only from newShareService, whose constructor creates and registers the WeChat API
 * object before any menu can be shown.
 */
package com.eltetec.utils.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.ToastUtil;
import com.eltetec.widgets.ImSimpleDialog;
import com.eltetec.widgets.ImSimpleDialog.Item;
import com.eltetec.widgets.ImageTextBaseDialog;
import com.eltetec.widgets.activitys.ShareFriendsActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Every resource lookup, dialog, toast and ShareBuilder call goes through the single activity
 * given at creation, so the listeners built here keep a reference to it for as long as their
 * dialog lives.
 */
public class ShareService {
	/**
	 * WeChat API handle, created and registered with the app id from R.string.shareToWXAppid
	 * during construction.
	 */
	private IWXAPI api;
	private Activity activity;
	/**
	 * Supplies the IM number used as sid in every generated link, and the company account id used
	 * in the register link.
	 */
	private EltetecApplication application;

	/**
	 * The constructor is private, so this is the only way to get an instance. Each call creates
	 * and registers a new WeChat API object.
	 */
	public static ShareService newShareService(Activity activity) {
		return new ShareService(activity);
	}

	private ShareService(Activity activity) {
		this.activity = activity;
		// The cast requires the hosting application to be a EltetecApplication. Otherwise
		// construction fails with ClassCastException.
		application = (EltetecApplication) activity.getApplication();
		// The same resource string is read twice, once to create the API and once to register the
		// app, so both steps name the same app id.
		api = WXAPIFactory.createWXAPI(activity.getApplicationContext(),
				activity.getResources().getString(R.string.shareToWXAppid), true);
		api.registerApp(activity.getResources().getString(R.string.shareToWXAppid));
	}

	// 分享应用链接
	public void shareGx() {
		// Four list entries: three link shares whose URL comes from getUrl, plus one entry that
		// opens ShareFriendsActivity.
		List<Item> items = new ArrayList<Item>();
		items.add(new Item(activity.getResources().getString(R.string.share_to_wx_friends), new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new LinkShareInfo is built on every click, so each share gets its own object
				// and the URL reflects the IM number at the moment of the tap, not when the menu
				// opened.
				LinkShareInfo shareInfo = new LinkShareInfo();
				shareInfo.setUrl(getUrl("weixin"));
				shareInfo.setSubject(activity.getResources().getString(R.string.share_gx_title));
				shareInfo.setContent(activity.getResources().getString(R.string.share_gx_coutent));
				// The two WeChat entries build identical info; only the ShareType differs between
				// friends and chat.
				ShareBuilder.share(ShareType.link_2_wx_friends, activity, shareInfo);
			}
		}));
		items.add(new Item(activity.getResources().getString(R.string.shareToWX), new OnClickListener() {

			@Override
			public void onClick(View v) {
				LinkShareInfo shareInfo = new LinkShareInfo();
				// Both WeChat entries pass source weixin, so the links they produce are identical.
				shareInfo.setUrl(getUrl("weixin"));
				shareInfo.setSubject(activity.getResources().getString(R.string.share_gx_title));
				shareInfo.setContent(activity.getResources().getString(R.string.share_gx_coutent));
				ShareBuilder.share(ShareType.link_2_wx, activity, shareInfo);
			}
		}));
		items.add(new Item(activity.getResources().getString(R.string.shareToQQ), new OnClickListener() {

			@Override
			public void onClick(View v) {
				LinkShareInfo shareInfo = new LinkShareInfo();
				// The QQ entry passes source qq, so its sid value ends in -fx-qq instead of
				// -fx-weixin.
				shareInfo.setUrl(getUrl("qq"));
				shareInfo.setSubject(activity.getResources().getString(R.string.share_gx_title));
				shareInfo.setContent(activity.getResources().getString(R.string.share_gx_coutent));
				ShareBuilder.share(ShareType.link_2_qq, activity, shareInfo);
			}
		}));
		items.add(new Item(activity.getResources().getString(R.string.shareToContact), new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This entry shares nothing itself; it only starts the contact activity, with no
				// extras.
				Intent share = new Intent(activity, ShareFriendsActivity.class);
				activity.startActivity(share);
			}
		}));
		ImSimpleDialog shareInfoDialog = new ImSimpleDialog(activity,
				activity.getResources().getString(R.string.share_gx_desc));
		// createItems returns the dialog itself, which lets the show call be chained.
		shareInfoDialog.createItems(items).showD();
	}

	// 个人中心分享
	public void shareGx2Personal() {
		// Offers the same three link targets as shareGx, but with icons and no contact entry. The
		// URL is the fixed share_gx_url_personal string, which carries no sid.
		List<com.eltetec.widgets.ImageTextBaseDialog.Item> items = new ArrayList<com.eltetec.widgets.ImageTextBaseDialog.Item>();
		items.add(new ImageTextBaseDialog.Item(activity.getResources().getString(R.string.share_to_wx_friends),
				R.drawable.share2weixinfriends, new OnClickListener() {

					@Override
					public void onClick(View v) {
						LinkShareInfo shareInfo = new LinkShareInfo();
						shareInfo.setUrl(activity.getResources().getString(R.string.share_gx_url_personal));
						shareInfo.setSubject(activity.getResources().getString(R.string.share_gx_title));
						shareInfo.setContent(activity.getResources().getString(R.string.share_gx_coutent));
						ShareBuilder.share(ShareType.link_2_wx_friends, activity, shareInfo);
					}
				}));
		items.add(new ImageTextBaseDialog.Item(activity.getResources().getString(R.string.shareToWX),
				R.drawable.share2weixin, new OnClickListener() {

					@Override
					public void onClick(View v) {
						LinkShareInfo shareInfo = new LinkShareInfo();
						shareInfo.setUrl(activity.getResources().getString(R.string.share_gx_url_personal));
						shareInfo.setSubject(activity.getResources().getString(R.string.share_gx_title));
						shareInfo.setContent(activity.getResources().getString(R.string.share_gx_coutent));
						ShareBuilder.share(ShareType.link_2_wx, activity, shareInfo);
					}
				}));
		items.add(new ImageTextBaseDialog.Item(activity.getResources().getString(R.string.shareToQQ),
				R.drawable.share2qq, new OnClickListener() {

					@Override
					public void onClick(View v) {
						LinkShareInfo shareInfo = new LinkShareInfo();
						shareInfo.setUrl(activity.getResources().getString(R.string.share_gx_url_personal));
						shareInfo.setSubject(activity.getResources().getString(R.string.share_gx_title));
						shareInfo.setContent(activity.getResources().getString(R.string.share_gx_coutent));
						ShareBuilder.share(ShareType.link_2_qq, activity, shareInfo);
					}
				}));

		// The same 3 is passed to every ImageTextBaseDialog built in this class, whether its menu
		// has three, four, five or six items.
		ImageTextBaseDialog shareInfoDialog = new ImageTextBaseDialog(activity,
				activity.getResources().getString(R.string.share_gx_desc), 3);
		shareInfoDialog.createItems(items).showN();
	}
	
	// 分享公司网站
	public void shareCompany(final String title,final String content,final String url){
		// title, content and url are final so the listeners can capture them. Title and content go
		// out unchanged, while the URL gets the sharer's sid added at click time.
		List<com.eltetec.widgets.ImageTextBaseDialog.Item> items = new ArrayList<com.eltetec.widgets.ImageTextBaseDialog.Item>();
		items.add(new ImageTextBaseDialog.Item(activity.getResources().getString(R.string.share_to_wx_friends),
				R.drawable.share2weixinfriends, new OnClickListener() {

					@Override
					public void onClick(View v) {
						LinkShareInfo shareInfo = new LinkShareInfo();
						shareInfo.setUrl(getShareUrl(url));
						shareInfo.setSubject(title);
						shareInfo.setContent(content);
						ShareBuilder.share(ShareType.link_2_wx_friends, activity, shareInfo);
					}
				}));
		items.add(new ImageTextBaseDialog.Item(activity.getResources().getString(R.string.shareToWX),
				R.drawable.share2weixin, new OnClickListener() {

					@Override
					public void onClick(View v) {
						LinkShareInfo shareInfo = new LinkShareInfo();
						shareInfo.setUrl(getShareUrl(url));
						shareInfo.setSubject(title);
						shareInfo.setContent(content);
						ShareBuilder.share(ShareType.link_2_wx, activity, shareInfo);
					}
				}));
		items.add(new ImageTextBaseDialog.Item(activity.getResources().getString(R.string.shareToQQ),
				R.drawable.share2qq, new OnClickListener() {

					@Override
					public void onClick(View v) {
						LinkShareInfo shareInfo = new LinkShareInfo();
						shareInfo.setUrl(getShareUrl(url));
						shareInfo.setSubject(title);
						shareInfo.setContent(content);
						ShareBuilder.share(ShareType.link_2_qq, activity, shareInfo);
					}
				}));

		// The dialog title embeds the raw url, without the sid that getShareUrl adds, between
		// fixed Chinese text.
		ImageTextBaseDialog shareInfoDialog = new ImageTextBaseDialog(activity,
				"分享公司网址  " + url + "  给你的朋友吧~", 3);
		shareInfoDialog.createItems(items).showN();
	}
	
	/**
	 * Adds sid as one more query parameter and picks the separator by whether url already contains
	 * a question mark. With IM number 1001, page becomes page?sid=1001 and page?x=1 becomes
	 * page?x=1&sid=1001. A url with a #fragment and no question mark gets sid after the fragment,
	 * and a null url throws NullPointerException at contains.
	 */
	private String getShareUrl(String url) {
		StringBuffer sb = new StringBuffer();
		if (url.contains("?")) {
			// The IM number is appended as is, without URL encoding.
			sb.append(url).append("&sid=").append(application.getContactService().getMyImNumber());
		} else {
			sb.append(url).append("?sid=").append(application.getContactService().getMyImNumber());
		}
		return sb.toString();
	}

	/**
	 * Unlike getShareUrl, this always appends /?sid= and packs the IM number and the source into
	 * one value joined by -fx-. For example, base X, IM number 1001 and source weixin give
	 * X/?sid=1001-fx-weixin.
	 */
	private String getUrl(String source) {
		return new StringBuffer().append(activity.getResources().getString(R.string.share_gx_url)).append("/?sid=")
				.append(application.getContactService().getMyImNumber()).append("-fx-").append(source).toString();
	}

	/**
	 * 分享对话文本
	 * 
	 * @param items
	 * @param body
	 */
	public void shareChatTxt(List<Item> items, final String body) {
		// A null list makes the call do nothing. Otherwise six entries are appended after whatever
		// the caller already put in the list, and that same caller-owned list is handed to the
		// dialog.
		if (items != null) {
			items.add(new Item(activity.getResources().getString(R.string.share_to_gx), new OnClickListener() {

				@Override
				public void onClick(View v) {
					ShareBuilder.share(ShareType.text_2_gx_chat, activity, body);
				}
			}));
			items.add(new Item(activity.getResources().getString(R.string.share_to_freetip), new OnClickListener() {

				@Override
				public void onClick(View v) {
					ShareBuilder.share(ShareType.text_2_gx_freetip, activity, body);
				}
			}));
			items.add(new Item(activity.getResources().getString(R.string.share_gxzone), new OnClickListener() {

				@Override
				public void onClick(View v) {
					ShareBuilder.share(ShareType.text_2_gx_zone, activity, body);
				}
			}));
			items.add(new Item(activity.getResources().getString(R.string.share_to_wx_friends),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							ShareBuilder.share(ShareType.text_2_wx_friends, activity, body);
						}
					}));
			items.add(new Item(activity.getResources().getString(R.string.share_to_wx), new OnClickListener() {

				@Override
				public void onClick(View v) {
					ShareBuilder.share(ShareType.text_2_wx, activity, body);
				}
			}));
			items.add(new Item(activity.getResources().getString(R.string.share_to_qq), new OnClickListener() {

				@Override
				public void onClick(View v) {
					ShareBuilder.share(ShareType.text_2_qq, activity, body);
				}
			}));
			// The shared text also serves as the dialog title.
			ImSimpleDialog imSimpleDialog = new ImSimpleDialog(activity, body);
			imSimpleDialog.createItems(items).showD();
		}
	}

	/**
	 * 分享空间文本
	 * 
	 * @param body
	 */
	public void shareZoneTxt(final String body) {
		// Unlike shareChatTxt, a null or empty body is rejected here, and the list is built
		// locally. This menu has no zone entry but adds a clipboard copy.
		if (activity == null || TextUtils.isEmpty(body)) {
			return;
		}
		List<Item> items = new ArrayList<Item>();
		items.add(new Item(activity.getResources().getString(R.string.share_to_gx), new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareBuilder.share(ShareType.text_2_gx_chat, activity, body);
			}
		}));
		items.add(new Item(activity.getResources().getString(R.string.share_to_freetip), new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareBuilder.share(ShareType.text_2_gx_freetip, activity, body);
			}
		}));
		items.add(new Item(activity.getResources().getString(R.string.share_to_wx_friends), new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareBuilder.share(ShareType.text_2_wx_friends, activity, body);
			}
		}));
		items.add(new Item(activity.getResources().getString(R.string.share_to_wx), new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareBuilder.share(ShareType.text_2_wx, activity, body);
			}
		}));
		items.add(new Item(activity.getResources().getString(R.string.share_to_qq), new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareBuilder.share(ShareType.text_2_qq, activity, body);
			}
		}));
		items.add(new Item(activity.getResources().getString(R.string.clipboard), new OnClickListener() {

			@Override
			public void onClick(View v) {
				// getSystemService returns android.content.ClipboardManager, which extends the
				// android.text class imported here, so the cast succeeds and setText stores the
				// body as plain text.
				ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(body);
                ToastUtil.showToast(activity, 2,"复制成功");
			}
		}));
		// As in shareChatTxt, the body doubles as the dialog title.
		ImSimpleDialog imSimpleDialog = new ImSimpleDialog(activity, body);
		imSimpleDialog.createItems(items).showD();
	}

	/**
	 * 分享空间链接
	 * 
	 * @param linkShareInfo
	 */
	public void shareZoneLink(final LinkShareInfo linkShareInfo) {
		// linkShareInfo itself is dereferenced without a null check, so a null argument throws
		// NullPointerException. A missing url or subject just returns, with no dialog and no
		// message.
		if (activity == null || linkShareInfo.getUrl() == null || linkShareInfo.getSubject() == null) {
			return;
		}
		List<com.eltetec.widgets.ImageTextBaseDialog.Item> items = new ArrayList<com.eltetec.widgets.ImageTextBaseDialog.Item>();
		items.add(new ImageTextBaseDialog.Item(activity.getResources().getString(R.string.send_my_friend),
				R.drawable.share2friends, new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The same LinkShareInfo instance is handed to every target, so any change
						// ShareBuilder makes to it is visible to later clicks in the same dialog.
						ShareBuilder.share(ShareType.link_2_gx_chat, activity, linkShareInfo);
					}
				}));
		items.add(new ImageTextBaseDialog.Item(activity.getResources().getString(R.string.share_to_freetip),
				R.drawable.share2freetip, new OnClickListener() {

					@Override
					public void onClick(View v) {
						ShareBuilder.share(ShareType.link_2_gx_freetip, activity, linkShareInfo);
					}
				}));
		items.add(new ImageTextBaseDialog.Item(activity.getResources().getString(R.string.share_to_wx_friends),
				R.drawable.share2weixinfriends, new OnClickListener() {

					@Override
					public void onClick(View v) {
						ShareBuilder.share(ShareType.link_2_wx_friends, activity, linkShareInfo);
					}
				}));
		items.add(new ImageTextBaseDialog.Item(activity.getResources().getString(R.string.share_to_wx),
				R.drawable.share2weixin, new OnClickListener() {

					@Override
					public void onClick(View v) {
						ShareBuilder.share(ShareType.link_2_wx, activity, linkShareInfo);
					}
				}));
		items.add(new ImageTextBaseDialog.Item(activity.getResources().getString(R.string.share_to_qq),
				R.drawable.share2qq, new OnClickListener() {

					@Override
					public void onClick(View v) {
						ShareBuilder.share(ShareType.link_2_qq, activity, linkShareInfo);
					}
				}));
		// No title is passed here, unlike shareGx2Personal and shareCompany.
		ImageTextBaseDialog shareInfoDialog = new ImageTextBaseDialog(activity, 3);
		shareInfoDialog.createItems(items).showN();
	}

	public void shareChatImg(final String filePath) {
		// A null activity, an empty path or a missing file all show the same not-found toast and
		// return before any dialog is built.
		if (activity == null || TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
			ToastUtil.showToast(activity, 2, "源文件不存在");
			return;
		}
		List<com.eltetec.widgets.ImageTextBaseDialog.Item> items = new ArrayList<com.eltetec.widgets.ImageTextBaseDialog.Item>();
		items.add(new ImageTextBaseDialog.Item(activity.getResources().getString(R.string.send_my_friend),
				R.drawable.share2friends, new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The three in-app targets receive the path wrapped in a one-element
						// String array, while the WeChat and QQ targets below receive the bare
						// path string.
						ShareBuilder.share(ShareType.img_2_gx_chat, activity, new String[]{filePath});
					}
				}));
		items.add(new ImageTextBaseDialog.Item(activity.getResources().getString(R.string.share_gxzone),
				R.drawable.share2zone, new OnClickListener() {

					@Override
					public void onClick(View v) {
						ShareBuilder.share(ShareType.img_2_gx_zone, activity, new String[]{filePath});
					}
				}));
		items.add(new ImageTextBaseDialog.Item(activity.getResources().getString(R.string.share_to_freetip),
				R.drawable.share2freetip, new OnClickListener() {

					@Override
					public void onClick(View v) {
						ShareBuilder.share(ShareType.img_2_gx_freetip, activity, new String[]{filePath});
					}
				}));
		items.add(new ImageTextBaseDialog.Item(activity.getResources().getString(R.string.share_to_wx_friends),
				R.drawable.share2weixinfriends, new OnClickListener() {

					@Override
					public void onClick(View v) {
						ShareBuilder.share(ShareType.img_2_wx_friends, activity, filePath);
					}
				}));
		items.add(new ImageTextBaseDialog.Item(activity.getResources().getString(R.string.share_to_wx),
				R.drawable.share2weixin, new OnClickListener() {

					@Override
					public void onClick(View v) {
						ShareBuilder.share(ShareType.img_2_wx, activity, filePath);
					}
				}));
		items.add(new ImageTextBaseDialog.Item(activity.getResources().getString(R.string.share_to_qq),
				R.drawable.share2qq, new OnClickListener() {

					@Override
					public void onClick(View v) {
						ShareBuilder.share(ShareType.img_2_qq, activity, filePath);
					}
				}));
		ImageTextBaseDialog shareInfoDialog = new ImageTextBaseDialog(activity, 3);
		shareInfoDialog.createItems(items).showN();
	}

	/**
	 * Shares the same link as the shareGx entries: a getUrl address with the title and content
	 * from resources. It shows an icon grid with no title and has no in-app targets.
	 */
	public void shareText2Outside() {
		List<com.eltetec.widgets.ImageTextBaseDialog.Item> items = new ArrayList<com.eltetec.widgets.ImageTextBaseDialog.Item>();
		items.add(new ImageTextBaseDialog.Item(activity.getResources().getString(R.string.share_to_wx_friends),
				R.drawable.share2weixinfriends, new OnClickListener() {

					@Override
					public void onClick(View v) {
						LinkShareInfo shareInfo = new LinkShareInfo();
						shareInfo.setUrl(getUrl("weixin"));
						shareInfo.setSubject(activity.getResources().getString(R.string.share_gx_title));
						shareInfo.setContent(activity.getResources().getString(R.string.share_gx_coutent));
						ShareBuilder.share(ShareType.link_2_wx_friends, activity, shareInfo);
					}
				}));
		items.add(new ImageTextBaseDialog.Item(activity.getResources().getString(R.string.shareToWX),
				R.drawable.share2weixin, new OnClickListener() {

					@Override
					public void onClick(View v) {
						LinkShareInfo shareInfo = new LinkShareInfo();
						shareInfo.setUrl(getUrl("weixin"));
						shareInfo.setSubject(activity.getResources().getString(R.string.share_gx_title));
						shareInfo.setContent(activity.getResources().getString(R.string.share_gx_coutent));
						ShareBuilder.share(ShareType.link_2_wx, activity, shareInfo);
					}
				}));
		items.add(new ImageTextBaseDialog.Item(activity.getResources().getString(R.string.shareToQQ),
				R.drawable.share2qq, new OnClickListener() {

					@Override
					public void onClick(View v) {
						LinkShareInfo shareInfo = new LinkShareInfo();
						shareInfo.setUrl(getUrl("qq"));
						shareInfo.setSubject(activity.getResources().getString(R.string.share_gx_title));
						shareInfo.setContent(activity.getResources().getString(R.string.share_gx_coutent));
						ShareBuilder.share(ShareType.link_2_qq, activity, shareInfo);
					}
				}));
		ImageTextBaseDialog shareInfoDialog = new ImageTextBaseDialog(activity, 3);
		shareInfoDialog.createItems(items).showN();
	}

	/**
	 * 聊天列表文件分享
	 * 
	 * @param filePath
	 */
	public void shareChatFile(final String filePath) {
		// List-style menu with four file targets; it has no WeChat-friends entry.
		if (activity == null || TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
			ToastUtil.showToast(activity, 2, "源文件不存在");
			return;
		}
		List<Item> items = new ArrayList<Item>();
		items.add(new Item(activity.getResources().getString(R.string.share_to_gx), new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareBuilder.share(ShareType.file_2_gx_chat, activity, filePath);
			}
		}));
		items.add(new Item(activity.getResources().getString(R.string.share_to_freetip), new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareBuilder.share(ShareType.file_2_gx_freetip, activity, filePath);
			}
		}));
		items.add(new Item(activity.getResources().getString(R.string.share_to_wx), new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareBuilder.share(ShareType.file_2_wx, activity, filePath);
			}
		}));
		items.add(new Item(activity.getResources().getString(R.string.share_to_qq), new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareBuilder.share(ShareType.file_2_qq, activity, filePath);
			}
		}));

		// The dialog title comes from R.string.share_to, not from the file path.
		ImSimpleDialog imSimpleDialog = new ImSimpleDialog(activity,
				activity.getResources().getString(R.string.share_to));
		imSimpleDialog.createItems(items).showD();
	}

	/**
	 * Icon-grid counterpart of shareChatFile, with the same four ShareTypes in the same order.
	 * Only the labels, the icons and the dialog type differ.
	 */
	public void shareFreeTipFile(final String filePath) {
		if (activity == null || TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
			ToastUtil.showToast(activity, 2, "源文件不存在");
			return;
		}
		List<com.eltetec.widgets.ImageTextBaseDialog.Item> items = new ArrayList<com.eltetec.widgets.ImageTextBaseDialog.Item>();
		items.add(new ImageTextBaseDialog.Item(activity.getResources().getString(R.string.send_my_friend),
				R.drawable.share2friends, new OnClickListener() {

					@Override
					public void onClick(View v) {
						ShareBuilder.share(ShareType.file_2_gx_chat, activity, filePath);
					}
				}));
		items.add(new ImageTextBaseDialog.Item(activity.getResources().getString(R.string.share_to_freetip),
				R.drawable.share2freetip, new OnClickListener() {

					@Override
					public void onClick(View v) {
						ShareBuilder.share(ShareType.file_2_gx_freetip, activity, filePath);
					}
				}));
		items.add(new ImageTextBaseDialog.Item(activity.getResources().getString(R.string.share_to_wx),
				R.drawable.share2weixin, new OnClickListener() {

					@Override
					public void onClick(View v) {
						ShareBuilder.share(ShareType.file_2_wx, activity, filePath);
					}
				}));
		items.add(new ImageTextBaseDialog.Item(activity.getResources().getString(R.string.share_to_qq),
				R.drawable.share2qq, new OnClickListener() {

					@Override
					public void onClick(View v) {
						ShareBuilder.share(ShareType.file_2_qq, activity, filePath);
					}
				}));
		ImageTextBaseDialog shareInfoDialog = new ImageTextBaseDialog(activity, 3);
		shareInfoDialog.createItems(items).showN();
	}

	// 外部图片分享到本应用
	public void shareExteneralImg2Gx(final String imgPath) {
		// No menu is shown: once the file exists, the image goes straight to external_img_2_gx.
		// Otherwise the user sees a toast and nothing is shared.
		if (activity == null || TextUtils.isEmpty(imgPath) || !new File(imgPath).exists()) {
			ToastUtil.showToast(activity, 2, "找不到图片");
			return;
		}
		ShareBuilder.share(ShareType.external_img_2_gx, activity, imgPath);
	}

	public void shareExteneralLink2Gx(final LinkShareInfo linkShareInfo) {
		// Unlike shareZoneLink, a null linkShareInfo is handled here. activity is not checked and
		// is passed to ShareBuilder as is.
		if (linkShareInfo == null || linkShareInfo.getUrl() == null || linkShareInfo.getSubject() == null) {
			return;
		}
		ShareBuilder.share(ShareType.external_link_2_gx, activity, linkShareInfo);
	}

	public void shareRegisterLink() {
		// Three link targets, each sharing getRegisterLink with a subject and content written
		// inline rather than read from resources.
		List<com.eltetec.widgets.ImageTextBaseDialog.Item> items = new ArrayList<com.eltetec.widgets.ImageTextBaseDialog.Item>();
		items.add(new ImageTextBaseDialog.Item(activity.getResources().getString(R.string.share_to_wx_friends),
				R.drawable.share2weixinfriends, new OnClickListener() {

					@Override
					public void onClick(View v) {
						LinkShareInfo shareInfo = new LinkShareInfo();
						// The register link is rebuilt on each click, so it reads the current IM
						// number and company account id at that moment.
						shareInfo.setUrl(getRegisterLink());
						shareInfo.setSubject("管信-做管理，用管信。");
						shareInfo.setContent("点击前往注册");
						ShareBuilder.share(ShareType.link_2_wx_friends, activity, shareInfo);
					}
				}));
		items.add(new ImageTextBaseDialog.Item(activity.getResources().getString(R.string.shareToWX),
				R.drawable.share2weixin, new OnClickListener() {

					@Override
					public void onClick(View v) {
						LinkShareInfo shareInfo = new LinkShareInfo();
						shareInfo.setUrl(getRegisterLink());
						shareInfo.setSubject("管信-做管理，用管信。");
						shareInfo.setContent("点击前往注册");
						ShareBuilder.share(ShareType.link_2_wx, activity, shareInfo);
					}
				}));
		items.add(new ImageTextBaseDialog.Item(activity.getResources().getString(R.string.shareToQQ),
				R.drawable.share2qq, new OnClickListener() {

					@Override
					public void onClick(View v) {
						LinkShareInfo shareInfo = new LinkShareInfo();
						shareInfo.setUrl(getRegisterLink());
						shareInfo.setSubject("管信-做管理，用管信。");
						shareInfo.setContent("点击前往注册");
						ShareBuilder.share(ShareType.link_2_qq, activity, shareInfo);
					}
				}));
		ImageTextBaseDialog shareInfoDialog = new ImageTextBaseDialog(activity, 3);
		shareInfoDialog.createItems(items).showN();
	}

	/**
	 * Appends sid and aid to a fixed base. IM number 1001 and company account id 7 give the base
	 * followed by ?sid=1001&aid=7. Both values are read from the application at call time and
	 * appended without encoding. A null user info throws NullPointerException.
	 */
	public String getRegisterLink() {
		StringBuilder sb = new StringBuilder();
		// The base already has no query part, which is why sid is appended with a question mark
		// and aid with an ampersand.
		String FIXED_URL = "https://signup.example/register.ext";
		sb.append(FIXED_URL);
		sb.append("?sid=").append(application.getContactService().getMyImNumber()).append("&aid=")
				.append(application.getUserPreference().getUserInfo().getCompanyAccountId());
		return sb.toString();
	}

}
