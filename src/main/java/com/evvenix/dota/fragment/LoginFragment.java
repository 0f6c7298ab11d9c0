/*
 * Login page logic: the button handler trims the account name, rejects an empty field with a
 * toast, and otherwise starts a LoginTask that calls ApiService.login off the main thread.
 * onPostExecute sorts the answer into three cases: no answer at all, a refusal or missing data,
 * and success. On success it writes the user's id, token and nickname through UserManager, and
 * only then tells the host activity onLoggedIn.
 */
package com.evvenix.dota.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evvenix.dota.R;
import com.evvenix.dota.utils.UserManager;
import com.evvenix.model.LoginModel;
import com.evvenix.net.ApiService;
import com.evvenix.task.BaseAsyncTask;
import com.evvenix.util.ToastUtil;

/**
 * Login page. A login the server accepts is stored in UserManager and the host switches to the
 * personal page; an empty field or a refusal only shows a toast.
 */
public class LoginFragment extends BaseFragment {
	/**
	 * Bound in onCreateView and read on each click, so the click handler relies on onCreateView
	 * having run first.
	 */
	private EditText userInput;
	private EditText passwordInput;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.login_page, null);
		userInput = (EditText) rootView.findViewById(R.id.accountInput);
		passwordInput = (EditText) rootView.findViewById(R.id.passwordInput);
		rootView.findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the account name is trimmed. "  bob " is sent as "bob", and a name of only
				// spaces becomes "" and is rejected. A password of only spaces passes the check
				// and is sent unchanged.
				String user = userInput.getText().toString().trim();
				String password = passwordInput.getText().toString();
				if (user.equals("") || password.equals("")) {
					ToastUtil.show("请输入用户名和密码");
				} else {
					new LoginTask(user, password).execute();
				}
			}
		});
		// rootView is assigned above before this call, and whatever the base onCreateView returns
		// becomes this method's result.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Each click makes a new task holding its own copy of the two strings, so editing the fields
	 * afterwards doesn't change a login already in flight.
	 */
	private class LoginTask extends BaseAsyncTask<Void, Void, LoginModel> {
		private String user;
		private String password;

		LoginTask(String user, String password) {
			this.user = user;
			this.password = password;
		}

		@Override
		protected LoginModel doInBackground(Void... params) {
			return ApiService.login(user, password);
		}

		@Override
		protected void onPostExecute(LoginModel result) {
			// A null result, meaning no answer at all, is treated as a network failure and nothing
			// is stored.
			if (result == null) {
				ToastUtil.show("您的网络有问题，请重试！");
			} else if (!ApiService.OK_CODE.equals(result.getCode()) || result.getData() == null) {
				// A refusal carries the server's reason in msg.
				ToastUtil.show(result.getMsg() != null ? result.getMsg() : "登录失败");
			} else {
				// The three values are stored before onLoggedIn so that the personal page, which
				// reads "nickname" in its onCreateView, finds them. Each put commits on its own.
				UserManager userManager = new UserManager(activity);
				userManager.put("userid", result.getData().getUserid());
				userManager.put("token", result.getData().getToken());
				userManager.put("nickname", result.getData().getNickname());
				userManager.close();
				activity.onLoggedIn();
			}
		}
	}
}
