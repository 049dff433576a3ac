/*
 * Stand-in for the account/pay server that the SDK posts to (Up2SkyConfig's CONTEXT_ROOT paths
 * /sdkv2/..., /sdkv3/..., the pay pages /alipaypreorder/preorder.do and /wxpaypreorder/preorder.do,
 * and the AMS root's /fangcm/getfcm and /fangcm/checkpay). That server can't be had here, so this
 * plain stand-in keeps accounts, SMS codes and login tokens in memory and computes every answer
 * from the request. The SMS codes it issues are printed to its console (the stand-in's SMS).
 * It listens on 127.0.0.1 only and answers by path suffix, whatever prefix comes before it.
 *
 * Start: java -cp target/classes stubserver.AccountServer 8080
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class AccountServer {
    // 初始化应答：开启实名/防沉迷检查，客服QQ
    private static final String REALNAME_CHECKS = "1";
    private static final String SERVICE_QQ = "123456";
    // 登录令牌有效期，注销冷静期
    private static final long TOKEN_MILLIS = 7L * 24 * 3600 * 1000;
    private static final long DELETE_MILLIS = 15L * 24 * 3600 * 1000;

    private static final String MSG_UNDER_8 = "根据《国家新闻出版署关于防止未成年人沉迷网络游戏的通知》，本游戏不为未满8周岁的用户提供游戏充值服务。";
    private static final String MSG_8_TO_16 = "根据《国家新闻出版署关于防止未成年人沉迷网络游戏的通知》，游戏中8周岁以上未满16周岁的用户，每次充值金额不得超过50元人民币，每月充值金额累计不得超过200元人民币。";
    private static final String MSG_16_TO_18 = "根据《国家新闻出版署关于防止未成年人沉迷网络游戏的通知》，游戏中16周岁以上未满18周岁的用户，每次充值金额不得超过100元人民币，每月充值金额累计不得超过400元人民币。";

    private final HttpServer server;
    private final Map<String, Account> accounts = new LinkedHashMap<>();   // uid -> 账号
    private final Map<String, String> codes = new HashMap<>();             // 手机号 -> 最近的验证码
    private final Map<String, Token> tokens = new HashMap<>();             // 令牌 -> 账号和签发时间
    private final Map<String, String[]> wxRealNames = new HashMap<>();     // 微信 unionid -> 姓名, 身份证号
    private final Map<String, Long> paidInMonth = new HashMap<>();         // aid#年月 -> 已通过的充值（分）
    private final Random random = new Random();
    private long nextUid = 10001;

    private static class Token {
        final String uid;
        final long time;

        Token(String uid, long time) {
            this.uid = uid;
            this.time = time;
        }
    }

    private AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static AccountServer start(int port) {
        try {
            AccountServer s = new AccountServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public synchronized String addAccount(String userName, String password, String phone) {
        return create(userName, password, phone).uid;
    }

    public static void main(String[] args) {
        AccountServer s = start(Integer.parseInt(args[0]));
        System.out.println("account/pay server stand-in at " + s.root());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        // 最后两段路径，如 "sdkv2/p02checklogin.do"
        String name = path.substring(path.lastIndexOf('/', path.lastIndexOf('/') - 1) + 1);
        Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
        p.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));

        int status = 200;
        String type = "application/json; charset=utf-8";
        String text;
        try {
            synchronized (this) {
                if (name.equals("alipaypreorder/preorder.do") || name.equals("wxpaypreorder/preorder.do")) {
                    type = "text/html; charset=utf-8";
                    text = payPage(name, p);
                } else {
                    Answer answer = answer(name, p);
                    text = answer == null ? null : answer.toString();
                }
            }
            if (text == null) {
                status = 404;
                type = "text/plain; charset=utf-8";
                text = "no such path: " + path;
            }
        } catch (RuntimeException e) {
            status = 500;
            type = "text/plain; charset=utf-8";
            text = e.toString();
        }
        System.out.println(path + " -> " + status + " " + text);

        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Answer answer(String name, Map<String, String> p) {
        Account a;
        switch (name) {
            case "sdkv2/p01initgameinfo.do": {
                String appid = v(p, "appid");
                if (!appid.matches("\\d{1,9}")) {
                    return reply(2001, "appid不正确");
                }
                String extInfo = new Answer().put("app_id", Integer.parseInt(appid))
                        .put("qq", SERVICE_QQ)
                        .put("qq_url", "mqqwpa://im/chat?chat_type=wpa&uin=" + SERVICE_QQ).toString();
                return reply(0, "").put("realname_flag", REALNAME_CHECKS).put("ext_info", extInfo);
            }
            case "sdkv2/getverifycode.do": {
                String phone = v(p, "phone_no");
                if (!phone.matches("\\d{11}")) {
                    return reply(3104, "手机号格式不对");
                }
                sendCode(phone);
                return reply(3200, "验证码已发送");
            }
            case "sdkv2/p01touristlogin.do": {
                // 游客：每台设备（imei）一个账号；没有 imei 时每次都是新游客
                String imei = v(p, "imei");
                a = imei.isEmpty() ? null : byName("guest" + imei);
                boolean register = a == null;
                if (register) {
                    a = create(imei.isEmpty() ? "guest" + nextUid : "guest" + imei, "", "");
                }
                return login(a, 3300, "登录成功", "guest", register);
            }
            case "sdkv2/p02checklogin.do":
                a = byName(v(p, "user_name"));
                return passwordLogin(a, v(p, "password"));
            case "sdkv2/p05checkbyphonepwd.do":
                a = byPhone(v(p, "phone_no"));
                return passwordLogin(a, v(p, "password"));
            case "sdkv2/p06checkbyphoneverifycode.do": {
                String phone = v(p, "phone_no");
                if (!codeOk(phone, v(p, "VerificationCode"))) {
                    return reply(3205, "验证码错误");
                }
                return phoneLogin(phone, "code");
            }
            case "sdkv2/p07automaticlogin.do": {
                Token t = tokens.get(v(p, "token"));
                if (t == null || System.currentTimeMillis() - t.time > TOKEN_MILLIS || !accounts.containsKey(t.uid)) {
                    return reply(3003, "登录会话已过期，请重新登录");
                }
                return login(accounts.get(t.uid), 3300, "登录成功", v(p, "login_model"), false);
            }
            case "sdkv2/p09register.do":
            case "sdkv2/p09registerauth.do": {
                String realName = v(p, "realname");
                String idNo = v(p, "idno");
                if (name.endsWith("auth.do") && (realName.isEmpty() || age(idNo) < 0)) {
                    return reply(3115, "身份信息不正确");
                }
                if (byName(v(p, "user_name")) != null) {
                    return reply(3101, "账号已存在");
                }
                if (byPhone(v(p, "phone_no")) != null) {
                    return reply(3110, "该手机已绑定账号");
                }
                a = create(v(p, "user_name"), v(p, "password"), v(p, "phone_no"));
                a.realName = realName;
                a.idNo = idNo;
                return login(a, 3100, "注册成功", "pwd", true);
            }
            case "sdkv3/p20registerphoneverifycodepwd.do": {
                String phone = v(p, "phone_no");
                if (!codeOk(phone, v(p, "verifycode"))) {
                    return reply(3205, "验证码错误");
                }
                if (byName(v(p, "user_name")) != null || byPhone(phone) != null) {
                    return reply(3101, "账号已存在");
                }
                a = create(v(p, "user_name"), v(p, "password"), phone);
                return login(a, 3100, "注册成功", "pwd", true);
            }
            case "sdkv2/p15bandauth.do": {
                a = accounts.get(v(p, "uid"));
                if (a == null) {
                    a = byName(v(p, "user_name"));
                }
                if (a == null) {
                    return reply(3108, "账号不存在");
                }
                int age = age(v(p, "idno"));
                if (v(p, "realname").isEmpty() || age < 0) {
                    return reply(3115, "身份信息不正确");
                }
                a.realName = v(p, "realname");
                a.idNo = v(p, "idno");
                return reply(3114, "实名认证成功").put("age", String.valueOf(age));
            }
            case "sdkv2/p10checkverifyforfindpwd.do":
                // 找回密码：手机号已绑定账号时发送验证码
                if (byPhone(v(p, "phone_no")) == null) {
                    return reply(3108, "账号不存在");
                }
                sendCode(v(p, "phone_no"));
                return reply(3200, "验证码已发送");
            case "sdkv2/p11savepwdphone.do":
                a = byPhone(v(p, "phone_no"));
                if (a == null) {
                    return reply(3108, "账号不存在");
                }
                a.password = v(p, "password");
                return reply(3106, "修改密码成功");
            case "sdkv2/p11checkverifyforbindphone.do": {
                String phone = v(p, "phone_no");
                if (!codeOk(phone, v(p, "VerificationCode"))) {
                    return reply(3205, "验证码错误");
                }
                a = byName(v(p, "user_name"));
                if (a == null) {
                    return reply(3001, "登录失败,账号不存在");
                }
                if (!a.password.equals(v(p, "password"))) {
                    return reply(3002, "登录失败,密码不正确");
                }
                Account other = byPhone(phone);
                if (other != null && other != a) {
                    return reply(3110, "该手机已绑定账号");
                }
                a.phone = phone;
                return reply(3111, "账号绑定成功");
            }
            case "sdkv2/logout.do":
                if (!accounts.containsKey(v(p, "uid"))) {
                    return reply(3108, "账号不存在");
                }
                return reply(4000, "登出成功");
            case "sdkv2/p16checkbyjiguangphone.do": {
                // 一键登录令牌：URL安全 Base64（无填充）的 "phone:" + 本机号码
                String phone = "";
                try {
                    String decoded = new String(Base64.getUrlDecoder().decode(v(p, "jiguang_token")), StandardCharsets.UTF_8);
                    if (decoded.startsWith("phone:")) {
                        phone = decoded.substring("phone:".length());
                    }
                } catch (IllegalArgumentException e) {
                    phone = "";
                }
                if (phone.isEmpty()) {
                    return reply(3003, "一键登录令牌无效");
                }
                return phoneLogin(phone, "onekey");
            }
            case "sdkv2/p17wxrealnameauth.do": {
                String unionid = v(p, "user_name");
                if (unionid.isEmpty()) {
                    return reply(4003, "微信账号信息缺失");
                }
                int age = age(v(p, "idno"));
                if (v(p, "realname").isEmpty() || age < 0) {
                    return reply(3115, "身份信息不正确");
                }
                wxRealNames.put(unionid, new String[]{v(p, "realname"), v(p, "idno")});
                return reply(3114, "实名认证成功").put("age", String.valueOf(age));
            }
            case "sdkv2/p18querywxrealnameauth.do": {
                String unionid = v(p, "user_name");
                if (unionid.isEmpty()) {
                    return reply(4003, "微信账号信息缺失");
                }
                String[] realName = wxRealNames.get(unionid);
                if (realName == null) {
                    return reply(4001, "该微信账号尚未实名认证");
                }
                return reply(4002, "该微信账号已实名认证")
                        .put("realname_flag", "1").put("age", String.valueOf(age(realName[1])));
            }
            case "sdkv3/p21resetphonepwd.do": {
                String phone = v(p, "phone_no");
                if (!codeOk(phone, v(p, "verifycode"))) {
                    return reply(3205, "验证码错误");
                }
                a = byPhone(phone);
                if (a == null) {
                    return reply(3108, "账号不存在");
                }
                a.password = v(p, "newpassword");
                return reply(3202, "密码重置成功");
            }
            case "sdkv3/p22deleteaccountapply.do": {
                String phone = v(p, "phone_no");
                if (!codeOk(phone, v(p, "verifycode"))) {
                    return reply(3205, "验证码错误");
                }
                a = byPhone(phone);
                if (a == null) {
                    return reply(3108, "账号不存在");
                }
                // 已实名的账号须填写与之相同的身份信息
                if (a.isRealName() && !(a.realName.equals(v(p, "realname")) && a.idNo.equalsIgnoreCase(v(p, "idno")))) {
                    return reply(5002, "身份信息与账号不符");
                }
                a.applyTime = System.currentTimeMillis();
                a.deleteTime = a.applyTime + DELETE_MILLIS;
                return reply(5001, "注销申请已提交");
            }
            case "sdkv3/p23cancaldeleteaccountapply.do":
                a = byPhone(v(p, "phone_no"));
                if (a == null) {
                    return reply(3108, "账号不存在");
                }
                if (a.applyTime == 0) {
                    return reply(5004, "该账号没有注销申请");
                }
                a.applyTime = 0;
                a.deleteTime = 0;
                return reply(5003, "已撤销注销申请");
            case "sdkv3/p24querydeleteaccount.do": {
                // ext_info：没有注销申请时为空，否则为申请和到期时间（毫秒）的 JSON 文本
                a = byPhone(v(p, "phone_no"));
                String extInfo = "";
                if (a != null && a.applyTime != 0) {
                    extInfo = new Answer().put("createtime", String.valueOf(a.applyTime))
                            .put("deletetime", String.valueOf(a.deleteTime)).toString();
                }
                return reply(0, "").put("ext_info", extInfo);
            }
            case "sdkv3/checkPhone.do": {
                String phone = v(p, "phone_no");
                if (byPhone(phone) == null) {
                    return reply(3108, "账号不存在");
                }
                if (!codeOk(phone, v(p, "verifycode"))) {
                    return reply(3205, "验证码错误");
                }
                return reply(0, "验证成功");
            }
            case "sdkv3/changePhone.do": {
                String phone = v(p, "phone_no");
                String phoneNew = v(p, "phone_no_new");
                a = accounts.get(v(p, "uid"));
                if (a == null) {
                    return reply(3108, "账号不存在");
                }
                if (!a.phone.equals(phone) || !phoneNew.matches("\\d{11}")) {
                    return reply(3201, "手机号不正确");
                }
                if (!codeOk(phone, v(p, "verifycode")) || !codeOk(phoneNew, v(p, "verifycode_new"))) {
                    return reply(3205, "验证码错误");
                }
                if (byPhone(phoneNew) != null) {
                    return reply(3110, "该手机已绑定账号");
                }
                // 以手机号为账号名的账号，账号名随手机号一起更换
                if (a.userName.equals(a.phone)) {
                    a.userName = phoneNew;
                }
                a.phone = phoneNew;
                return reply(0, "更换手机号成功");
            }
            case "fangcm/getfcm": {
                if (!v(p, "realname_flag").equals("1")) {
                    return reply(1001, "您尚未完成实名认证，请先进行实名认证");
                }
                if (number(v(p, "age")) < 18) {
                    return reply(1002, "根据《国家新闻出版署关于防止未成年人沉迷网络游戏的通知》，您为未成年用户，游戏时间与充值受到限制。");
                }
                return reply(0, "");
            }
            case "fangcm/checkpay":
                return checkPay(p);
            default:
                return null;
        }
    }

    // 充值检查：金额 order_money 以分计，按年龄限制单次和当月累计
    private Answer checkPay(Map<String, String> p) {
        if (!v(p, "realname_flag").equals("1")) {
            return reply(1001, "您尚未完成实名认证，请先进行实名认证");
        }
        int age = (int) number(v(p, "age"));
        long money = number(v(p, "order_money"));
        if (age >= 18) {
            return reply(0, "");
        }
        if (age < 8) {
            return reply(1002, MSG_UNDER_8);
        }
        long once = age < 16 ? 5000 : 10000;
        long month = age < 16 ? 20000 : 40000;
        String key = v(p, "aid") + "#" + YearMonth.now();
        long paid = paidInMonth.getOrDefault(key, 0L);
        if (money > once || paid + money > month) {
            return reply(1002, age < 16 ? MSG_8_TO_16 : MSG_16_TO_18);
        }
        paidInMonth.put(key, paid + money);
        return reply(0, "");
    }

    private String payPage(String name, Map<String, String> q) {
        String way = name.startsWith("alipay") ? "支付宝" : "微信支付";
        // goods_name 被编码了两次，表单解析解了一次
        String goods = URLDecoder.decode(v(q, "goods_name"), StandardCharsets.UTF_8);
        String fee = v(q, "total_fee");
        String yuan = fee.matches("\\d+") ? new BigDecimal(fee).movePointLeft(2).toPlainString() : fee;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + way + "订单 " + html(v(q, "cp_trade_no")) + "</title></head><body>"
                + "<h3>" + way + "</h3>"
                + "<p>订单号：<span id=\"cp_trade_no\">" + html(v(q, "cp_trade_no")) + "</span></p>"
                + "<p>商品：<span id=\"goods_name\">" + html(goods) + "</span></p>"
                + "<p>金额：<span id=\"amount\">" + html(yuan) + "</span>元</p>"
                + "<p>角色：" + html(v(q, "playername")) + "</p>"
                + "<p>状态：<span id=\"state\">未支付</span></p>"
                + "</body></html>";
    }

    private Answer passwordLogin(Account a, String password) {
        if (a == null) {
            return reply(3001, "登录失败,账号不存在");
        }
        if (!a.password.equals(password)) {
            return reply(3002, "登录失败,密码不正确");
        }
        return login(a, 3000, "登录成功,密码正确", "pwd", false);
    }

    // 手机号登录，新号码先注册（账号名为手机号，没有密码）
    private Answer phoneLogin(String phone, String model) {
        Account a = byPhone(phone);
        boolean register = a == null;
        if (register) {
            a = create(phone, "", phone);
        }
        return login(a, 3300, "登录成功", model, register);
    }

    /**
     * 登录应答。ext_info 为 P13LoginSelect 读的记录：账号#密码#登录方式#手机号#令牌，
     * 第五段就是之后 p07 自动登录送回的 last_login_token / token。
     */
    private Answer login(Account a, int code, String desc, String model, boolean register) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new Token(a.uid, System.currentTimeMillis()));
        String extInfo = a.userName + "#" + a.password + "#" + model + "#" + a.phone + "#" + token;
        return reply(code, desc)
                .put("uid", Long.parseLong(a.uid))
                .put("token", token)
                .put("ext_info", extInfo)
                .put("age", String.valueOf(a.isRealName() ? age(a.idNo) : 0))
                .put("realname_flag", a.isRealName() ? "1" : "0")
                .put("register", register ? "1" : "0");
    }

    private static Answer reply(int code, String desc) {
        return new Answer().put("err_code", code).put("err_desc", desc);
    }

    private Account create(String userName, String password, String phone) {
        Account a = new Account(String.valueOf(nextUid++), userName, password, phone);
        accounts.put(a.uid, a);
        return a;
    }

    private Account byName(String userName) {
        for (Account a : accounts.values()) {
            if (a.userName.equals(userName)) {
                return a;
            }
        }
        return null;
    }

    private Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (!phone.isEmpty() && a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    private void sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
    }

    private boolean codeOk(String phone, String code) {
        return !code.isEmpty() && code.equals(codes.get(phone));
    }

    // 18 位身份证号第 7-14 位为出生日期 yyyyMMdd；号码不对时为 -1
    static int age(String idNo) {
        if (!idNo.matches("\\d{17}[\\dXx]")) {
            return -1;
        }
        try {
            LocalDate birth = LocalDate.parse(idNo.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            if (birth.isAfter(LocalDate.now())) {
                return -1;
            }
            return Period.between(birth, LocalDate.now()).getYears();
        } catch (DateTimeParseException e) {
            return -1;
        }
    }

    private static long number(String s) {
        return s.matches("\\d{1,18}") ? Long.parseLong(s) : 0;
    }

    private static String v(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
