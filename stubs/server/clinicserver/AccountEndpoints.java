// A replacement for the clinic backend, written from what the app sends and reads.
// Accounts: login, verify codes, password reset, registration (licence photos, recommendation, personal
// version), hospitals by city, terms, specialty labels, doctor info, login-elsewhere check, version
// check and the APK file, head picture upload.
package clinicserver;

import clinicserver.ClinicServer.Reply;
import clinicserver.ClinicServer.Req;
import clinicserver.ClinicServer.Upload;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.List;
import java.util.Map;

import static clinicserver.Store.get;
import static clinicserver.Store.row;

public class AccountEndpoints {
    static void register(ClinicServer s) {
        s.open("/doctorlogin", AccountEndpoints::login);
        s.on("/doc05/get_doctor_info", AccountEndpoints::doctorInfo);
        s.open("/check_login_status", AccountEndpoints::loginStatus);
        s.open("/check_app_version", AccountEndpoints::checkVersion);
        s.on("/doc05/upload_headpic", AccountEndpoints::uploadHeadPic);
        s.open("/doc05/get_check_code", AccountEndpoints::checkCode);
        s.open("/doc05/forget_password", AccountEndpoints::resetPassword);
        s.open("/doc05/addDoctor", AccountEndpoints::addDoctor);
        s.open("/get_user_agreement", AccountEndpoints::terms);
        s.open("/get_city_info", AccountEndpoints::cities);
        s.open("/find_org_by_city", AccountEndpoints::orgsByCity);
        s.open("/doc05/search_recommend_list", AccountEndpoints::recommendList);
        s.open("/doc05/scan_forgetrecommend", AccountEndpoints::doctorByBarcode);
        s.open("/get_dentist_special", AccountEndpoints::labels);
        s.on("/doc05/get_my_special", AccountEndpoints::myLabels);
        s.on("/doc05/set_my_special", AccountEndpoints::setMyLabels);
        s.on("/doc05/modifyLicense", AccountEndpoints::modifyLicense);
        s.on("/doc05/recommenddoc_apply", AccountEndpoints::applyRecommend);
        // The release files the download links name and the default pictures, from the seed table appFiles.
        for (Map<String, String> f : s.store().table("appFiles")) {
            try (InputStream in = AccountEndpoints.class.getResourceAsStream(get(f, "resource"))) {
                s.store().files.put(get(f, "path"), in.readAllBytes());
            } catch (Exception e) {
                throw new IllegalStateException("cannot read " + get(f, "resource"), e);
            }
        }
    }

    private static final Random RANDOM = new Random();

    /** GET_VERIFY_CODE (DR02 type 1: register, DR06 type 2: forgotten password): a new code, kept per mobile and type. */
    static Reply checkCode(Req r) {
        boolean known = r.store.find("users", "mobile", r.p("mobile")) != null;
        if ("1".equals(r.p("type")) && known) {
            return Reply.ng("EXISTED", "该手机号码已注册");
        }
        if ("2".equals(r.p("type")) && !known) {
            return Reply.ng("NOT_EXIST", "该手机号码未注册");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        r.store.table("checkCodes").removeAll(r.store.where("checkCodes", "mobile", r.p("mobile"), "type", r.p("type")));
        r.store.insert("checkCodes", "mobile", r.p("mobile"), "type", r.p("type"), "code", code, "time", Store.now());
        return Reply.ok().set("checkCode", code);
    }

    /** RESET_PASSWORD (DR07): a mobile that was sent a type 2 code gets the new password and is logged in. */
    static Reply resetPassword(Req r) {
        Map<String, String> user = r.store.find("users", "mobile", r.p("mobile"));
        Map<String, String> code = r.store.find("checkCodes", "mobile", r.p("mobile"), "type", "2");
        if (user == null || code == null) {
            return Reply.ng("NOT_EXIST", "该手机号码未获取验证码");
        }
        r.store.table("checkCodes").remove(code);
        user.put("password", r.p("password"));
        return loginReply(r.store, user, r.p("devType"), r.p("devSn"));
    }

    /**
     * REGISTER_DOCTOR: DR03 (multipart, licence photos: verifyStatus 1), DR15 (recommendId: 5) and DR11
     * (verifyStatus 4, the personal version). orgId "0" adds the hospital typed in DR04. Logs the new doctor in.
     */
    static Reply addDoctor(Req r) {
        Store st = r.store;
        if (st.find("users", "mobile", r.p("mobile")) != null) {
            return Reply.ng("EXISTED", "该手机号码已注册");
        }
        String status = !r.files.isEmpty() ? "1" : r.has("recommendId") ? "5" : r.p("verifyStatus");
        Map<String, String> recommender = st.find("users", "id", r.p("recommendId"));
        Map<String, String> role = st.find("jobTypes", "id", r.p("jobType"));
        Map<String, String> user = st.insert("users", "id", st.newId(), "mobile", r.p("mobile"), "password", r.p("password"),
                "role", "1", "name", r.p("doctorName"), "photo", get(st.app(), "doctorDefaultPhoto"), "title", "",
                "special", "", "intro", "", "worktime", "", "verifyStatus", status, "roleName", get(role, "name"),
                "recommendName", get(recommender, "name"), "specials", "", "idUrl", "");
        Map<String, String> org = st.find("orgs", "id", r.p("orgId"));
        if (org == null) {
            org = st.insert("orgs", "id", st.newId(), "name", r.p("orgName"), "shortName", r.p("orgName"),
                    "province", r.p("province"), "city", r.p("cityId"), "address", r.p("address"), "tel", r.p("tel"), "image", "");
        }
        st.insert("jobs", "id", st.newId(), "userId", get(user, "id"), "orgId", get(org, "id"), "orgName", r.p("orgName"),
                "tel", r.p("tel"), "verifyStatus", status, "jobType", r.p("jobType"));
        saveApplication(r, user);
        return loginReply(st, user, r.p("devType"), r.p("devSn"));
    }

    /** Keeps the licence photos or the recommending doctor of a verification application. */
    private static void saveApplication(Req r, Map<String, String> user) {
        for (Upload f : r.files) {
            r.store.insert("licenses", "userId", get(user, "id"), "path", "/upload/license/" + r.store.saveFile("license", f.name, f.bytes));
        }
        if (r.has("recommendId")) {
            r.store.insert("recommendApplies", "userId", get(user, "id"), "recommendId", r.p("recommendId"), "status", "1");
        }
    }

    /** WRITE_MODIFY_DOCTOR_STATUS (DR03 from DF01): new licence photos; the doctor's check starts again. */
    static Reply modifyLicense(Req r) {
        if (r.files.isEmpty()) {
            return Reply.ng("NG", "请上传执业证照片");
        }
        saveApplication(r, r.user);
        r.user.put("verifyStatus", "1");
        return Reply.ok();
    }

    /** POST_APPLY_DOCRECOMMEND (DR15 from DF01): the doctor waits for the recommending doctor. */
    static Reply applyRecommend(Req r) {
        Map<String, String> recommender = r.store.find("users", "id", r.p("recommendId"));
        if (recommender == null) {
            return Reply.ng("NOT_EXIST", "该医师不存在");
        }
        saveApplication(r, r.user);
        r.user.put("verifyStatus", "5");
        r.user.put("recommendName", get(recommender, "name"));
        return Reply.ok();
    }

    /** GET_APP_USE_TERMS (DR16): appComment of the app type's agreement. */
    static Reply terms(Req r) {
        return Reply.ok().set("appComment", get(r.store.find("agreements", "appType", r.p("appType")), "text"));
    }

    /** GET_DISTRICT_INFO (DR08): the provinces, each with its cities in COLUMN3. */
    static Reply cities(Req r) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, String> p : r.store.table("provinces")) {
            List<Map<String, String>> cities = new ArrayList<>();
            for (Map<String, String> c : r.store.where("cities", "provinceId", get(p, "id"))) {
                cities.add(row(1, get(c, "id"), 2, get(c, "name")));
            }
            Map<String, Object> province = new java.util.LinkedHashMap<>();
            province.put("COLUMN1", get(p, "id"));
            province.put("COLUMN2", get(p, "name"));
            province.put("COLUMN3", cities);
            data.add(province);
        }
        return Reply.ok().set("data", data);
    }

    /** GET_WORK_PLACE_BY_CITY (DR09): the hospitals of a province's city. */
    static Reply orgsByCity(Req r) {
        List<Map<String, String>> data = new ArrayList<>();
        for (Map<String, String> o : r.store.where("orgs", "province", r.p("proId"), "city", r.p("cityId"))) {
            data.add(row(1, get(o, "id"), 2, get(o, "name"), 3, get(o, "province"), 4, get(o, "address"), 5, get(o, "tel"),
                    6, get(o, "shortName"), 7, get(o, "city"), 8, get(o, "image")));
        }
        return Reply.ok().set("data", data);
    }

    /** A recommending doctor as DR14/DR15 show him: name, id, photo, hospital. */
    private static Map<String, String> doctorRow(Store st, Map<String, String> u) {
        Map<String, String> job = st.find("jobs", "userId", get(u, "id"));
        return row(1, get(u, "name"), 2, get(u, "id"), 3, get(u, "photo"), 8, get(st.find("orgs", "id", get(job, "orgId")), "name"));
    }

    /** GET_RECOMMEND_LIST (DR14): verified doctors whose name holds the text. */
    static Reply recommendList(Req r) {
        List<Map<String, String>> data = new ArrayList<>();
        for (Map<String, String> u : r.store.where("users", "role", "1", "verifyStatus", "2")) {
            if (!r.p("searchDoctorName").isEmpty() && get(u, "name").contains(r.p("searchDoctorName"))) {
                data.add(doctorRow(r.store, u));
            }
        }
        return Reply.ok().set("data", data);
    }

    /** GET_DOCTOR_INFO_BY_BARCODE (DR13): the verified doctor whose id is the doctorId of the scanned link (DF18's QR code). */
    static Reply doctorByBarcode(Req r) {
        List<Map<String, String>> data = new ArrayList<>();
        String id = r.p("barcode").replaceFirst("^.*[?&]doctorId=([^&#]*).*$", "$1");
        for (Map<String, String> u : r.store.where("users", "role", "1", "verifyStatus", "2", "id", id)) {
            data.add(doctorRow(r.store, u));
        }
        return Reply.ok().set("data", data);
    }

    /** GET_DOC_LABEL (DR10): every specialty label, none ticked. */
    static Reply labels(Req r) {
        return labelList(r.store, "");
    }

    /** GET_DOC_SELF_LABEL (DR10 from DF02): every specialty label, the doctor's own ticked. */
    static Reply myLabels(Req r) {
        return labelList(r.store, get(r.user, "specials"));
    }

    private static Reply labelList(Store st, String specials) {
        List<String> mine = java.util.Arrays.asList(specials.split(","));
        List<Map<String, String>> data = new ArrayList<>();
        for (Map<String, String> l : st.table("labels")) {
            data.add(row(1, get(l, "id"), 2, get(l, "name"), 3, mine.contains(get(l, "id")) ? "1" : "0"));
        }
        return Reply.ok().set("data", data);
    }

    /** SET_DOC_LABEL (DR10): strSpecial, the comma-joined ids of the ticked labels. */
    static Reply setMyLabels(Req r) {
        r.user.put("specials", r.p("strSpecial"));
        return Reply.ok();
    }

    /** ENTRY (DR01): username = mobile, password, devType, devSn. */
    static Reply login(Req r) {
        Map<String, String> user = r.store.find("users", "mobile", r.p("username"));
        if (user == null) {
            return Reply.ng("NOT_EXIST", "该手机号未注册");
        }
        if (!get(user, "password").equals(r.p("password"))) {
            return Reply.ng("NG", "密码错误");
        }
        return loginReply(r.store, user, r.p("devType"), r.p("devSn"));
    }

    /** The reply of every call that logs a user in: a new token plus the lists the app keeps. */
    public static Reply loginReply(Store st, Map<String, String> user, String devType, String devSn) {
        user.put("lastDevType", devType);
        user.put("lastDevSn", devSn);
        user.put("loginTime", Store.now());
        List<Map<String, String>> items = new ArrayList<>();
        for (Map<String, String> i : st.table("visitItems")) {
            items.add(row(1, i.get("category"), 2, i.get("id"), 3, i.get("name"), 5, i.get("remark")));
        }
        List<Map<String, String>> returns = new ArrayList<>();
        for (Map<String, String> v : st.table("visitReturns")) {
            returns.add(row(1, v.get("id"), 2, v.get("label"), 3, v.get("text")));
        }
        return Reply.ok()
                .set("tokenId", st.newToken(get(user, "id")))
                .set("role", get(user, "role"))
                .set("idUrl", get(user, "idUrl"))
                .set("orgLst", orgList(st, user))
                .set("visitItemLst", items)
                .set("visitReturnLst", returns);
    }

    /** The user's workplaces: a doctor's jobs, an assistant's organisations. */
    public static List<Map<String, String>> orgList(Store st, Map<String, String> user) {
        List<Map<String, String>> out = new ArrayList<>();
        if ("2".equals(get(user, "role"))) {
            for (Map<String, String> a : st.where("assorgs", "userId", get(user, "id"))) {
                Map<String, String> org = st.find("orgs", "id", get(a, "orgId"));
                out.add(row(1, get(org, "id"), 2, get(org, "shortName"), 3, get(org, "id"), 9, get(org, "name")));
            }
        } else {
            for (Map<String, String> job : st.where("jobs", "userId", get(user, "id"))) {
                out.add(jobRow(st, job));
            }
        }
        return out;
    }

    /** A workplace row: COLUMN1 job id, COLUMN2 name, COLUMN3 org id, ..., COLUMN9 full name. */
    public static Map<String, String> jobRow(Store st, Map<String, String> job) {
        Map<String, String> org = st.find("orgs", "id", get(job, "orgId"));
        return row(1, job.get("id"), 2, job.get("orgName"), 3, job.get("orgId"), 4, get(org, "address"),
                5, job.get("tel"), 6, get(org, "shortName"), 7, get(org, "city"), 8, job.get("verifyStatus"),
                9, get(org, "name"));
    }

    /** READ_INFORMATION (DR01, DR05, DR07, DF01, DF02, DF12): DoctorInfoResponse. */
    static Reply doctorInfo(Req r) {
        Store st = r.store;
        Map<String, String> u = r.user;
        List<Map<String, String>> jobs = st.where("jobs", "userId", r.userId());
        List<String> labels = new ArrayList<>();
        for (String id : get(u, "specials").split(",")) {
            Map<String, String> l = st.find("labels", "id", id.trim());
            if (l != null) {
                labels.add(get(l, "name"));
            }
        }
        Map<String, String> data = row(1, u.get("id"), 2, u.get("name"), 3, u.get("photo"), 4, u.get("title"),
                5, u.get("special"), 6, u.get("intro"), 7, u.get("worktime"), 8, u.get("verifyStatus"),
                9, u.get("roleName"), 10, u.get("recommendName"));
        return Reply.ok()
                .set("data", data)
                .set("orgCnt", jobs.size())
                .set("specialLabel", String.join(" ", labels))
                .set("firstOrgName", jobs.isEmpty() ? "" : get(jobs.get(0), "orgName"))
                .set("serviceNumber", st.where("patients", "doctorId", r.userId()).size());
    }

    /** GET_USER_LOGIN_STATUS (A01): EXISTED when the mobile last logged in from another device. */
    static Reply loginStatus(Req r) {
        Map<String, String> u = r.store.find("users", "mobile", r.p("mobile"));
        if (u != null && u.containsKey("lastDevSn") && !get(u, "lastDevSn").equals(r.p("devSn"))) {
            return Reply.ng("EXISTED", "").set("loginTime", get(u, "loginTime")).set("devType", get(u, "lastDevType"));
        }
        return Reply.ok();
    }

    /** GET_CHECK_VERSION (A01): retVer = newest version; mustUpdFlg "1" below the minimum. */
    static Reply checkVersion(Req r) {
        Map<String, String> app = r.store.app();
        boolean old = !r.p("version").isEmpty() && compare(r.p("version"), get(app, "minVersion")) < 0;
        Reply reply = new Reply();
        return reply.set("retVer", get(app, "latestVersion")).set("mustUpdFlg", old ? "1" : "0");
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].trim()) : 0,
                    i < y.length ? Integer.parseInt(y[i].trim()) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** UPLOAD_HEADPIC (DF01, DF02): uploadType "1" sets file0 as the photo, "2" resets it. */
    static Reply uploadHeadPic(Req r) {
        List<Map<String, String>> imgs = new ArrayList<>();
        if ("2".equals(r.p("uploadType"))) {
            r.user.put("photo", get(r.store.app(), "doctorDefaultPhoto"));
        } else {
            for (Upload f : r.files) {
                String name = r.store.saveFile("head", f.name, f.bytes);
                r.user.put("photo", "/upload/head/" + name);
                imgs.add(Collections.singletonMap(f.name, name));
            }
        }
        return Reply.ok().set("arrImgs", imgs);
    }
}
