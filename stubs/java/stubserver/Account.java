/*
 * Part of the stand-in for the account/pay server (see AccountServer): one account as the
 * stand-in keeps it in memory.
 */
package stubserver;

class Account {
    final String uid;
    String userName;
    String password;
    String phone;
    String realName = "";
    String idNo = "";
    // 注销申请时间和到期时间（毫秒），0 表示没有申请注销
    long applyTime;
    long deleteTime;

    Account(String uid, String userName, String password, String phone) {
        this.uid = uid;
        this.userName = userName;
        this.password = password;
        this.phone = phone;
    }

    boolean isRealName() {
        return !realName.isEmpty();
    }
}
