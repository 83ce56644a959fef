/*
 * Runs one registration from start to end against its own stub server, which is stopped in finally
 * even when a step fails. The screens chain from login to register, to the agreement and back,
 * then to the code screen. Each result is handed back with Screens.giveBack in reverse order, code
 * to register and then register to login, before the login screen starts the version choice.
 */
package com.bradatro.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.widget.EditText;

import com.bradatro.oa.AgreementActivity;
import com.bradatro.oa.LoginActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.VersionChoiceActiity;
import com.bradatro.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Registration from the old client's login screen: the register screen names its agreement and
 * shows the password on its eye; the SMS code registers the account, and the login screen goes on
 * to the version choice.
 */
@RunWith(RobolectricTestRunner.class)
public class OldClientRegisterJobTest {

	@Test
	public void registersAnAccountFromTheLoginScreen() throws Exception {
		StubServer server = Steps.oldClientServer();
		try {
			LoginActivity login = Steps.startToLogin();
			login.findViewById(R.id.register).performClick();
			Activity register = Screens.next(login);
			Screens.type(register.findViewById(R.id.register_name), "Helen");
			Screens.type(register.findViewById(R.id.register_phone), "13900000011");
			EditText password = (EditText) register.findViewById(R.id.register_pwd1);
			Screens.type(password, "helen123");
			register.findViewById(R.id.pwd_eys).performClick();
			// HideReturnsTransformationMethod shows the characters plainly, so the eye switched
			// the field from hidden to shown.
			assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
			Screens.tap(register.getWindow().getDecorView(), "我已阅读并同意《用户服务协议》");
			Activity agreement = Screens.next(register);
			assertEquals(AgreementActivity.class, agreement.getClass());
			// Finished so that the register screen is on top again before its OK is tapped.
			agreement.finish();

			register.findViewById(R.id.register_ok).performClick();
			Activity code = Screens.next(register);
			// the code screen asks for the SMS code as it opens
			Screens.until("the SMS code", 5000, () -> !server.store.smsCodes.isEmpty());
			// Takes the first recorded code; this test's phone is the only one expected to have
			// asked for one.
			Screens.type(code.findViewById(R.id.edit_code), server.store.smsCodes.values().iterator().next().code);
			code.findViewById(R.id.btn_send).performClick();
			Screens.giveBack(register, code);
			Screens.giveBack(login, register);
			assertEquals(VersionChoiceActiity.class, Screens.next(login).getClass());
			// The registered phone must now have a user in the store.
			assertNotNull(server.store.findUser("13900000011"));
		} finally {
			Steps.stopOldClient(server);
		}
	}
}
