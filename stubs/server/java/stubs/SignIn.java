// Stand-in for the sign-in service (not rebuilt): hands UserManager the server stand-in's user, as a login would.
package stubs;

import com.ralvovo.pregnancy.MyApplication;
import com.ralvovo.pregnancy.bean.UserBean;

public class SignIn {
    public static void signIn(StubServer server) {
        UserBean user = server.state().getJSONObject("user").toJavaObject(UserBean.class);
        MyApplication.getInstance().userManager.setUserBean(user);
    }
}
