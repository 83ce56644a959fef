/*
 * Shows a trial-service user agreement screen. onCreate inflates the layout, sets up the shared
 * top bar through the private no-argument initTopView below, and then converts an embedded HTML
 * agreement into styled text for one TextView. The top bar setup must run after setContentView so
 * that its view lookups find the inflated views.
 */
package com.bradatro.oa;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AgreementActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before initTopView and the findViewById calls, because those lookups
		// search the layout inflated here.
		setContentView(R.layout.activity_agreement);

		// This calls the private no-argument overload declared in this class, not BaseActivity's
		// initTopView(String), so the title text is fixed inside that method.
		initTopView();
		
		TextView txtShow = (TextView) findViewById(R.id.textSwitcher1);
        try {
        	// The markup carries CSS classes and empty spans that Html.fromHtml has no stylesheet
        	// for, so only the headings, bold text, paragraphs and line breaks shape the result;
        	// entities such as &ldquo; and &nbsp; are decoded to characters.
        	String agreementHtml = "<div class=\"rightPart box01\" id=\"about\"> <span class=\"tl\"></span> <span class=\"tr\"></span><div class=\"aboutTitle\"><h3>执行力软件服务试用协议</h3><span class=\"fr\"></span> </div><div class=\"jz\"><P>　欢迎您使用执行力软件服务。<br />如果您同意申请执行力公司软件服务，则表示您同意本协议；否则，请勿提交申请。<br />执行力公司为您提供试用帐号来了解执行力软件服务。您提交申请资料后，经过执行力公司审核，如果审核通过，执行力公司会给您发送一封邮件，告诉您试用帐号，密码和登录方式。<br />本协议的试用帐号的有效期为30天。这个试用帐号对您是唯一的，您可以通过试用帐号录入公司真实的数据。试用期结束前，你若购买执行力公司正式服务，试用帐号将可以直接转为正式帐号。<br />执行力公司和试用用户约定如下：<br /><strong>1. </strong><strong>保密</strong><br />执行力软件服务对试用帐号和正式帐号的数据保密持同样严谨态度，并有权对其保密与安全规定进行修改。<br /><strong>2. </strong><strong>使用</strong><br />禁止出售、转售或复制、开发试用权限，禁止基于商业目的模仿执行力相关产品和服务；禁止复制和模仿执行力相关产品和服务的设计理念、界面、功能和图表。您只能处于您公司商业范围内使用服务，禁止发送销售信息和违反法律的信息，禁止发送和储存带有病毒的和有害的计算机代码、文件、脚本和程序。<br /><strong>3. </strong><strong>责任</strong><br />您要对其账号下所发生的任何行为负责并遵守地方、国家所有与适用本服务有关的适用法律、法规。<br />为了辅助您顺利启用执行力软件服务，我们会为您提供电话支持。<br /><strong>4.&nbsp; </strong><strong>账号信息及数据</strong><br />执行力软件服务不对您输入数据的准确性、可靠性、合法性及数据信息丢失等负责。<br />在您使用试用帐号的30天有效期结束后，执行力公司没有责任和义务存贮试用期内您录入的任何数据。<br /><strong>5.&nbsp; </strong><strong>知识产权</strong><br />示例软件有限公司完全拥有执行力软件和服务的全部知识产权。<br /><strong>6.&nbsp; </strong><strong>终止条件</strong><br />到期后，自动终止。执行力公司有权单方终止试用。<br /><strong>7.&nbsp; </strong><strong>保证条款</strong><br />此协议的每一部分的条款都在法律的约束下。双方均必须确保其有合法权力同意此协议。您保证不用虚假的信息和身份得到执行力软件服务的试用服务。<br /><strong>8.&nbsp; </strong><strong>免责条款</strong><br />执行力软件服务及其代理商对下列事项不作任何陈述与保证：<br />1） 使用&ldquo;服务&rdquo;的，及&ldquo;服务&rdquo;与任何您的硬件、软件、系统或数据结合时不发生错误；<br />2） &ldquo;服务&rdquo;符合您的要求或经验；<br />3） 您通过&ldquo;服务&rdquo;购买或获得的任何产品、服务、信息或其它事物将符合您的要求或经验；<br />4） 错误或缺陷将会被更正；<br /><strong>9.&nbsp; Internet</strong><strong>延迟</strong><br />执行力软件服务提供的&ldquo;服务&rdquo;可能因互联网固有的缺陷而产生限制、延迟和其它问题。执行力软件服务对因这些问题造成的任何延误、发送失败或其它损失不承担责任。<br /><strong>10.&nbsp; </strong><strong>条款的修订</strong><br />执行力公司有权在任何时候修订本协议的条款或与&quot;服务&quot;有关的政策。这种修订在本协议的修订文本在&quot;服务&quot;中作出布告时即行生效。您应不时地查看本协议的条款。如在任何修订发生后继续使用&quot;服务&quot;即视为您已接受这些修订。</P></div><span class=\"bl\"></span> <span class=\"br\"></span> </div>";
			// Html.fromHtml returns a Spanned whose spans carry the heading and bold styling, and
			// setText keeps those spans when it displays the text.
			Spanned fromHtml = Html.fromHtml(agreementHtml);
			txtShow.setText(fromHtml);
		} catch (Exception e) {
		}
	}
	
	/**
	 * This has the same effect as BaseActivity's initTopView with a title and no menu text. The
	 * back image calls finish, the title is set to a fixed string, and the right-hand button is
	 * hidden.
	 */
	private void initTopView(){
		((ImageView) findViewById(R.id.syrenia_topview_backimg))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.syrenia_topview_title)).setText("管信用户协议");
		TextView txtOk = (TextView) findViewById(R.id.syrenia_topview_btnOk);
		// GONE, unlike INVISIBLE, also removes the button's space from the top bar layout.
		txtOk.setVisibility(View.GONE);
	}
}
