/*
 * Shows the user agreement in the account flow. onCreate builds the shared top bar through
 * initTopView, then turns an HTML string that is part of the code into styled text in one
 * TextView. The only way out is the back image, which closes the screen without setting a result.
 */
package com.eltetec.widgets.activitys.account;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.widgets.activitys.BaseActivity;

public class AgreementActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be inflated before initTopView or any findViewById call, or those
		// lookups would find no views.
		setContentView(R.layout.activity_agreement);
		initTopView();
		// The view with id textSwitcher1 is cast to TextView, and only setText is called on it.
		TextView textView = (TextView) findViewById(R.id.textSwitcher1);
		// Any exception while the text is built or set is caught and ignored, so the screen still
		// opens with the text view as the layout leaves it.
		try {
			// Changing the agreement's wording means editing this string. The newline characters
			// joining the pieces are treated as whitespace, and visible line breaks come only from
			// the br tags.
			String html="<div class=\"rightPart box01\" id=\"about\"><span class=\"tl\"></span> <span class=\"tr\"></span>\n" +
					"\n" +
					"    <div class=\"aboutTitle\"><h3>管信用户协议</h3><span class=\"fr\"></span></div>\n" +
					"    <div class=\"jz\"><P>	欢迎您使用管信。<br/>\n" +
					"	管信是示例公司提供的企业管理系统服务。 您申请使用管信，则表示您同意本协议；否则，请勿提交申请。示例公司和用户约定如下：<br/>\n" +
					"	<strong>1. </strong><strong>约定</strong><br/>\n" +
					"	您必须基于善意的合法的目的使用管信。<br/>\n" +
					"	<strong>2. </strong><strong>价格</strong><br/>\n" +
					"	本协议提供的管信服务为免费。<br/>\n" +
					"	<strong>3. </strong><strong>售后服务</strong><br/>\n" +
					"	示例公司提供免费的电话支持和网络支持服务。 如果您需要上门培训等服务，示例公司和合作伙伴会向您报价，收取一定的费用。<br/>\n" +
					"	<strong>4.&nbsp; </strong><strong>保密</strong><br/>\n" +
					"	示例软件服务不对您输入数据的准确性、可靠性、合法性及数据信息丢失等负责。<br/>\n" +
					"	<strong>5.&nbsp; </strong><strong>使用</strong><br/>	本协议禁止您出售、转售试用权限，禁止您基于商业目的模仿管信；禁止您复制和模仿管信的设计理念、界面、功能和图表。您只能处于您公司商业范围内使用服务，禁止发送销售信息和违反法律的信息，禁止发送和储存带有病毒的和有害的计算机代码、文件、脚本和程序。<br/>\n" +
					"	<strong>6.&nbsp; </strong><strong>责任</strong><br/>	您要对其账号下所发生的任何行为负责并遵守地方、国家所有与适用于管信有关的适用法律、法规。<br/>为使您顺利使用管信，我们会为您提供电话支持。<br/>\n" +
					"	<strong>7.&nbsp; </strong><strong>账号信息及数据</strong><br/>	示例公司不对您输入数据的准确性、可靠性、合法性及数据信息丢失等负责。<br/>\n" +
					"	<strong>8.&nbsp; </strong><strong>知识产权</strong><br/>	示例公司完全拥有管信的全部知识产权。<br/>\n" +
					"	<strong>9.&nbsp; </strong><strong>终止条件</strong><br/>\n" +
					"	您当前使用的这些功能，在示例公司存续期间，只要您使用本系统的连续间断时间不长于 3 个月，您将可以一直免费使用管信服务。<br/>\n" +
					"	如果您公司有可能间断使用管信超过 3 个月，并希望剪断后可以继续使用，请和示例公司联系，申请延期。<br/>\n" +
					"	如果您公司连续三个月没有使用管信且未提前向示例公司申请延期，那您公司的管信账号将被停用。<br/>\n" +
					"	你使用管信一个月后，如果需要继续使用，需要提交公司营业执照、法人身份证复印件等资料。否则，示例公司可以停用您的公司管信账号。<br/>\n" +
					"	<strong>10.&nbsp; </strong><strong>保证条款</strong><br/>\n" +
					"	此协议的每一部分的条款都在法律的约束下。双方均必须确保其有合法权力同意此协议。您保证不用虚假的信息和身份得到示例公司的试用服务。<br/>\n" +
					"	<strong>11.&nbsp; </strong><strong>免责条款</strong><br/>\n" +
					"	示例公司及其代理商对下列事项不作任何陈述与保证：<br/>\n" +
					"	1）使用&ldquo;服务&rdquo;的，及&ldquo;服务&rdquo;与任何您的硬件、软件、系统或数据结合时不发生错误；<br/>\n" +
					"	2）&ldquo;服务&rdquo;符合您的要求或经验；<br/>\n" +
					"	3）错误或缺陷将会被更正；<br/>\n" +
					"	<strong>12.&nbsp; Internet</strong><strong>延迟</strong><br/>\n" +
					"	示例软件服务提供的&ldquo;服务&rdquo;可能因互联网固有的缺陷而产生限制、延迟和其它问题。示例软件服务对因这些问题造成的任何延误、发送失败或其它损失不承担责任。<br/>\n" +
					"	<strong>13.&nbsp; </strong><strong>条款的修订</strong><br/>\n" +
					"	示例公司有权在任何时候修订本协议的条款或与&quot;服务&quot;有关的政策。这种修订在本协议的修订文本在&quot;服务&quot;中作出布告时即行生效。您应不时地查看本协议的条款。如在任何修订发生后继续使用&quot;服务&quot;即视为您已接受这些修订。<br/>\n" +
					"	<strong>14.&nbsp; </strong><strong>联系方式</strong><br/>\n" +
					"	示例公司的联系方式公布在示例公司网站<br/>	<a href=\"http://www.sample-app.example/\">www.sample-app.example</a> 上。<br/>\n" +
					"</P></div>\n" +
					"<span class=\"bl\"></span> <span class=\"br\"></span></div>";
			// Html.fromHtml keeps only tags TextView can style, such as strong, br and a; div
			// classes and spans carry no layout here, and entities like &ldquo; become characters.
			Spanned spanned = Html.fromHtml(html);
			// Setting a Spanned instead of a plain String keeps the bold headings and the link
			// styling.
			textView.setText(spanned);
		} catch (Exception e) {
		}
	}
	/**
	 * Sets up the common top bar for this screen: the back image closes the activity, the title is
	 * fixed text, and the OK button is hidden because there is nothing to confirm.
	 */
	private void initTopView(){
		ImageView rightImage = (ImageView)findViewById(R.id.syrenia_topview_backimg);
		rightImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		TextView titleView = (TextView)findViewById(R.id.syrenia_topview_title);
		// The title is a literal string, not a string resource like the one the password screen
		// uses.
		titleView.setText("管信用户协议");
		TextView topviewBtnOk = (TextView)findViewById(R.id.syrenia_topview_btnOk);
		// GONE rather than INVISIBLE, so the hidden button takes no space in the bar.
		topviewBtnOk.setVisibility(View.GONE);

	}

}
