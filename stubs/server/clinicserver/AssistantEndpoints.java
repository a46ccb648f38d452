// A replacement for the clinic backend, written from what the app sends and reads.
// The assistant's side: its organisations and their QR codes, the applications of an organisation,
// its schedule of all doctors, the bookings the assistant adds, edits and deletes (in the same
// "bookings" table the doctor's week reads) and the wait list of changes still to enter into the
// clinic's own system.
package clinicserver;

import clinicserver.ClinicServer.Reply;
import clinicserver.ClinicServer.Req;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static clinicserver.Store.get;
import static clinicserver.Store.row;

public class AssistantEndpoints {

    static void register(ClinicServer s) {
        s.on("/ass01/get_orgassistant_info", AssistantEndpoints::assistantOrgs);
        s.on("/ass01/get_orderapply_list", AssistantEndpoints::orderApplyList);
        s.on("/ass01/wait_hissystemord_list", AssistantEndpoints::waitList);
        s.on("/ass01/check_order_status", AssistantEndpoints::checkOrder);
        s.on("/ass01/cancel_orderapply", r -> setOrderStatus(r, "3"));
        s.on("/ass01/revert_orderapply", r -> setOrderStatus(r, "1"));
        s.on("/ass01/get_orderhistory_list", AssistantEndpoints::history);
        s.on("/ass01/get_orderapplybydoctor", AssistantEndpoints::weekOfDoctor);
        s.on("/ass01/get_orderapplybydate", AssistantEndpoints::dayOfAll);
        s.on("/ass02/add_book", AssistantEndpoints::addBook);
        s.on("/ass02/update_book", AssistantEndpoints::updateBook);
        s.on("/ass02/del_book", AssistantEndpoints::deleteBook);
        s.on("/ass02/upd_bookdispose_flg", AssistantEndpoints::dispose);
    }

    /**
     * GET_BOOK_PLATFORM_BARCODE (DR01 for an assistant, AF02): the assistant's organisations; the
     * server serves a QR code of the organisation's id at each one's qrcode path.
     */
    static Reply assistantOrgs(Req r) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> a : r.store.where("assorgs", "userId", r.userId())) {
            Map<String, String> org = r.store.find("orgs", "id", get(a, "orgId"));
            r.store.files.computeIfAbsent(a.get("qrcode"), path -> qrPicture(get(org, "id")));
            out.add(row(1, r.userId(), 2, get(org, "id"), 3, get(org, "shortName"), 4, a.get("qrcode")));
        }
        return Reply.ok().set("assOrgLst", out);
    }

    /** A PNG of the text's QR code, black modules on white. */
    static byte[] qrPicture(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException("cannot draw the QR code of " + text, e);
        }
    }

    /** GET_ASSIST_BOOK_DATA (AA01 first tab): the open applications of an organisation. */
    static Reply orderApplyList(Req r) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> o : r.store.where("orders", "orgId", r.p("orgId"), "status", "1")) {
            out.add(orderRow(r.store, o));
        }
        return Reply.ok().set("ordApplyLst", out);
    }

    /** An application row (AA01, AA02, AA03). */
    public static Map<String, String> orderRow(Store st, Map<String, String> o) {
        String doctorId = get(o, "doctorId");
        Map<String, String> doctor = st.find("users", "id", doctorId);
        boolean asap = "0".equals(o.get("asap"));
        return row(1, o.get("sn"), 2, doctorId.isEmpty() ? "0" : "1", 3, doctorId, 4, get(doctor, "name"),
                5, asap ? "0" : "1", 6, o.get("applyDate"), 8, o.get("disease"), 9, asap ? "尽早安排" : o.get("date"),
                10, o.get("patientName"), 11, o.get("mobile"), 12, o.get("time"), 13, o.get("sn"),
                14, o.get("doneDate"), 15, o.get("sn"), 20, o.get("orgId"));
    }

    /** GET_UN_SAVE_INSIDE_DATA (AA01 second tab): bookings of the organisation the assistant has not yet confirmed. */
    static Reply waitList(Req r) {
        Store st = r.store;
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> b : st.table("bookings")) {
            Map<String, String> job = st.find("jobs", "id", get(b, "jobId"));
            String type = get(b, "waitType");
            if (!type.isEmpty() && get(job, "orgId").equals(r.p("orgId"))) {
                Map<String, String> doctor = st.find("users", "id", get(b, "doctorId"));
                out.add(row(1, b.get("sn"), 2, b.get("waitDate"), 3, get(doctor, "name"), 4, b.get("date"),
                        5, b.get("from"), 6, b.get("patientName"), 7, b.get("mobile"), 8, type,
                        9, type.equals("3") ? "删除" : type.equals("2") ? "修改" : "新增", 10, b.get("to"),
                        11, b.get("itemTitle"), 14, b.get("content")));
            }
        }
        return Reply.ok().set("waitLst", out);
    }

    /** CHECK_ORDER_STATUS (AA01 before AA03): only an open application can be arranged. */
    static Reply checkOrder(Req r) {
        Map<String, String> o = r.store.find("orders", "sn", r.p("orderSn"));
        return o != null && "1".equals(o.get("status")) ? Reply.ok() : Reply.ng("NG", "该申请已被处理");
    }

    /** CANCEL_BOOK (AA01) sets "3", REVERT_BOOK (AA02) puts a cancelled application back to "1". */
    static Reply setOrderStatus(Req r, String status) {
        Map<String, String> o = r.store.find("orders", "sn", r.p("orderSn"));
        if (o == null) {
            return Reply.ng("NG", "该申请不存在");
        }
        o.put("status", status);
        o.put("doneDate", status.equals("1") ? "" : Store.now());
        return Reply.ok();
    }

    /** GET_BOOK_HISTORY (AA02): applications with status "2" (booked, with the booking's doctor and day) or "3". */
    static Reply history(Req r) {
        Store st = r.store;
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> o : st.where("orders", "orgId", r.p("orgId"), "status", r.p("status"))) {
            Map<String, String> row = orderRow(st, o);
            List<Map<String, String>> booked = BookEndpoints.bookings(st, "orderSn", get(o, "sn"));
            if (!booked.isEmpty()) {
                row.put("COLUMN4", get(st.find("users", "id", get(booked.get(0), "doctorId")), "name"));
                row.put("COLUMN9", get(booked.get(0), "date"));
            }
            out.add(row);
        }
        return Reply.ok().set("ordHisLst", out);
    }

    /** The doctors with a job at the organisation: COLUMN1 id, COLUMN2 name. */
    static List<Map<String, String>> doctors(Store st, String orgId) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> job : st.where("jobs", "orgId", orgId)) {
            out.add(row(1, job.get("userId"), 2, get(st.find("users", "id", get(job, "userId")), "name")));
        }
        return out;
    }

    /** GET_ASSIST_BOOK_LIST (AA03/AB01 week mode): one doctor's Monday-to-Sunday week at the organisation. */
    static Reply weekOfDoctor(Req r) {
        Store st = r.store;
        String orgId = r.p("searchOrgId");
        List<Map<String, String>> doctors = doctors(st, orgId);
        String doctorId = r.p("doctorId");
        if (doctorId.isEmpty() && !doctors.isEmpty()) {
            doctorId = doctors.get(0).get("COLUMN1");
        }
        String jobId = get(st.find("jobs", "userId", doctorId, "orgId", orgId), "id");
        LocalDate start = BookEndpoints.date(r.p("searchBookDate")).with(DayOfWeek.MONDAY);
        List<Map<String, String>> days = new ArrayList<>();
        for (int i = 0; i < 7 && !jobId.isEmpty(); i++) {
            LocalDate d = start.plusDays(i);
            String[] t = BookEndpoints.visitTime(st, jobId, d.getDayOfWeek().getValue());
            if (!t[0].equals("0") || !t[1].equals("0")) {
                days.add(row(1, d, 2, BookEndpoints.WEEKDAYS[d.getDayOfWeek().getValue() - 1], 3, t[0], 4, t[1]));
            }
        }
        List<Map<String, String>> books = new ArrayList<>();
        for (Map<String, String> b : BookEndpoints.bookings(st, "jobId", jobId)) {
            LocalDate d = LocalDate.parse(get(b, "date"));
            if (!jobId.isEmpty() && !d.isBefore(start) && d.isBefore(start.plusDays(7))) {
                books.add(BookEndpoints.bookingRow(st, b));
            }
        }
        return Reply.ok().set("dispBookDate", days).set("data", books).set("docList", doctors);
    }

    /** GET_ASSIST_BOOK_LIST_BY_DATE (AA03/AB01 day mode): the doctors working that day, COLUMN24 = a booking's doctor. */
    static Reply dayOfAll(Req r) {
        Store st = r.store;
        LocalDate day = BookEndpoints.date(r.p("searchBookDate"));
        List<Map<String, String>> doctors = new ArrayList<>();
        List<Map<String, String>> books = new ArrayList<>();
        for (Map<String, String> job : st.where("jobs", "orgId", r.p("searchOrgId"))) {
            String[] t = BookEndpoints.visitTime(st, get(job, "id"), day.getDayOfWeek().getValue());
            if (!t[0].equals("0") || !t[1].equals("0")) {
                String doctorId = get(job, "userId");
                doctors.add(row(1, doctorId, 2, get(st.find("users", "id", doctorId), "name"), 4, t[0], 5, t[1]));
                for (Map<String, String> b : BookEndpoints.bookings(st, "jobId", get(job, "id"), "date", day.toString())) {
                    Map<String, String> row = BookEndpoints.bookingRow(st, b);
                    row.put("COLUMN24", doctorId);
                    books.add(row);
                }
            }
        }
        return Reply.ok().set("dispBookDate", new ArrayList<>()).set("data", books).set("docList", doctors);
    }

    /** The doctor's job at the organisation; orgId may also be a job id (COLUMN20 of a booking row). */
    static Map<String, String> job(Store st, String doctorId, String orgId) {
        Map<String, String> place = st.find("jobs", "id", orgId);
        return st.find("jobs", "userId", doctorId, "orgId", place == null ? orgId : get(place, "orgId"));
    }

    /** Writes the form's booking fields; the booking waits to be entered into the clinic's system as waitType. */
    static void fill(Store st, Req r, Map<String, String> b, Map<String, String> job, String waitType) {
        b.put("doctorId", r.p("doctorId"));
        b.put("jobId", get(job, "id"));
        b.put("date", BookEndpoints.date(r.p("bookDate")).toString());
        b.put("from", r.p("bookTimeFrom"));
        b.put("to", r.p("bookTimeTo"));
        b.put("visitType", r.p("visitType"));
        b.put("itemId", r.p("visitItem"));
        b.put("itemTitle", get(st.find("visitItems", "id", r.p("visitItem")), "name"));
        b.put("content", r.p("visitItemContent"));
        b.put("waitType", waitType);
        b.put("waitDate", LocalDate.now().toString());
    }

    /** ADD_ASSIST_BOOK (AB03): a booking for a doctor of the organisation; an application it serves is arranged. */
    static Reply addBook(Req r) {
        Store st = r.store;
        Map<String, String> job = job(st, r.p("doctorId"), r.p("orgId"));
        if (job == null) {
            return Reply.ng("NG", "该医生不在此机构出诊");
        }
        Map<String, String> order = st.find("orders", "sn", r.p("orderSn"));
        Map<String, String> patient = st.find("patients", "doctorId", r.p("doctorId"), "mobile", r.p("patientMobile"));
        String sn = st.newId();
        Map<String, String> b = st.insert("bookings", "sn", sn, "patientId", get(patient, "id"),
                "patientName", r.p("patientName"), "mobile", r.p("patientMobile"), "dataType", "1",
                "orderSn", r.p("orderSn"), "clinicSn", "", "disease", get(order, "disease"), "deleted", "0");
        fill(st, r, b, job, "4");
        if (order != null) {
            order.put("status", "2");
            order.put("doneDate", Store.now());
        }
        return Reply.ok().set("bookSn", sn);
    }

    /** UPDATE_BOOK_HISTORY (AB02): the new doctor, day, time and item; a booking not yet entered stays "new". */
    static Reply updateBook(Req r) {
        Store st = r.store;
        Map<String, String> b = st.find("bookings", "sn", r.p("bookSn"), "deleted", "0");
        Map<String, String> job = job(st, r.p("doctorId"), r.p("orgId"));
        if (b == null || job == null) {
            return Reply.ng("NG", "预约不存在");
        }
        fill(st, r, b, job, get(b, "waitType").equals("4") ? "4" : "2");
        return Reply.ok();
    }

    /** DELETE_BOOK_HISTORY (AB02): the booking leaves both schedules; the clinic's system is told unless it never had it. */
    static Reply deleteBook(Req r) {
        Map<String, String> b = r.store.find("bookings", "sn", r.p("bookSn"), "deleted", "0");
        if (b == null) {
            return Reply.ng("NG", "预约不存在");
        }
        b.put("deleted", "1");
        b.put("waitType", get(b, "waitType").equals("4") ? "" : "3");
        b.put("waitDate", LocalDate.now().toString());
        return Reply.ok();
    }

    /** UPDATE_BOOK_DISPOSE (AB04 "finish"): the change is entered, so the booking leaves the wait list. */
    static Reply dispose(Req r) {
        Map<String, String> b = r.store.find("bookings", "sn", r.p("bookSn"));
        if (b == null) {
            return Reply.ng("NG", "预约不存在");
        }
        b.put("waitType", "");
        return Reply.ok();
    }
}
