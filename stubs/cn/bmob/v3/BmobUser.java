// Stand-in for the Bmob SDK's BmobUser: a row whose username and non-empty mobile number are unique in its table.
package cn.bmob.v3;

import android.text.TextUtils;

import cn.bmob.v3.exception.BmobException;

import java.util.List;

public class BmobUser extends BmobObject {
    private String username;
    private String password;
    private String mobilePhoneNumber;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    /**
     * Uniqueness is checked here against the in-memory table, while with the Bmob SDK the server
     * refuses a taken username or phone number.
     */
    @Override
    BmobException check(List<BmobObject> table) {
        for (BmobObject o : table) {
            BmobUser u = (BmobUser) o;
            if (TextUtils.equals(u.username, username)) {
                return new BmobException(202, "username '" + username + "' already taken (duplicate)");
            }
            if (!TextUtils.isEmpty(mobilePhoneNumber) && mobilePhoneNumber.equals(u.mobilePhoneNumber)) {
                return new BmobException(209, "mobilePhoneNumber '" + mobilePhoneNumber + "' already taken (duplicate)");
            }
        }
        return null;
    }
}
