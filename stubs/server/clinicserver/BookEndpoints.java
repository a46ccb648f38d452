// A replacement for the clinic backend, written from what the app sends and reads.
// Bookings.
package clinicserver;

import clinicserver.ClinicServer.Reply;
import clinicserver.ClinicServer.Req;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static clinicserver.Store.get;
import static clinicserver.Store.row;

public class BookEndpoints {
    static final String[] WEEKDAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    static void register(ClinicServer s) {
        s.on("/doc02/get_book_list", BookEndpoints::weekBookList);
        s.on("/doc03/find_my_patient", BookEndpoints::myPatients);
        s.on("/doc02/add_book", BookEndpoints::addBook);
        s.on("/doc02/update_book", BookEndpoints::updateBook);
        s.on("/doc02/get_book_detail", BookEndpoints::bookDetail);
        s.on("/doc02/del_book", BookEndpoints::deleteBook);
        s.on("/doc02/get_booklist_by_patid", BookEndpoints::patientBookList);
        s.on("/get_visit_item", BookEndpoints::visitItems);
    }

    /** "2024/03/04" or "2024-03-04"; empty means this week's Monday. */
    static LocalDate date(String s) {
        if (s.isEmpty()) {
            return LocalDate.now().with(DayOfWeek.MONDAY);
        }
        return LocalDate.parse(s.trim().replace('/', '-'));
    }

    /** The flags "0".."3" of one job on one weekday ("1" = Monday): {am, pm}. */
    static String[] visitTime(Store st, String jobId, int weekday) {
        Map<String, String> t = st.find("visittimes", "jobId", jobId, "weekday", String.valueOf(weekday));
        return new String[]{t == null ? "0" : get(t, "amType"), t == null ? "0" : get(t, "pmType")};
    }

    /** ORDER_BOOK_LIST (DA01): searchBookDate (Monday), searchOrgId = job id. */
    static Reply weekBookList(Req r) {
        Store st = r.store;
        LocalDate start = date(r.p("searchBookDate"));
        String jobId = r.p("searchOrgId");
        List<Map<String, String>> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            LocalDate d = start.plusDays(i);
            String[] t = visitTime(st, jobId, d.getDayOfWeek().getValue());
            if (!t[0].equals("0") || !t[1].equals("0")) {
                days.add(row(1, d, 2, WEEKDAYS[d.getDayOfWeek().getValue() - 1], 3, t[0], 4, t[1]));
            }
        }
        List<Map<String, String>> books = new ArrayList<>();
        for (Map<String, String> b : bookings(st, "doctorId", r.userId(), "jobId", jobId)) {
            LocalDate d = LocalDate.parse(get(b, "date"));
            if (!d.isBefore(start) && d.isBefore(start.plusDays(7))) {
                books.add(bookingRow(st, b));
            }
        }
        return Reply.ok().set("dispBookDate", days).set("data", books).set("docList", new ArrayList<>());
    }

    /** The live bookings matching the pairs, by date and start time. */
    public static List<Map<String, String>> bookings(Store st, String... kv) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> b : st.where("bookings", kv)) {
            if (!"1".equals(b.get("deleted"))) {
                out.add(b);
            }
        }
        out.sort(Comparator.comparing((Map<String, String> b) -> get(b, "date")).thenComparing(b -> get(b, "from")));
        return out;
    }

    /** A booking row as DA01, DD12 and the assistant's week list read it. */
    public static Map<String, String> bookingRow(Store st, Map<String, String> b) {
        Map<String, String> job = st.find("jobs", "id", get(b, "jobId"));
        Map<String, String> patient = st.find("patients", "id", get(b, "patientId"), "doctorId", get(b, "doctorId"));
        String item = get(b, "itemId");
        return row(1, b.get("sn"), 2, b.get("date"), 4, get(b, "from").compareTo("12:00") < 0 ? "1" : "2",
                7, b.get("from"), 8, b.get("to"), 9, b.get("patientName"), 10, item.isEmpty() ? "0" : item,
                11, b.get("itemTitle"), 12, b.get("visitType"), 13, b.get("dataType"), 16, b.get("mobile"),
                19, get(patient, "remark"), 20, b.get("jobId"), 21, get(job, "orgName"), 22, b.get("patientId"),
                23, b.get("clinicSn"), 24, patient == null ? "0" : "1", 26, b.get("orderSn"),
                27, b.get("disease"), 28, b.get("content"));
    }

    /** BOOK_GET_MY_PATIENT (DA03, DE03): COLUMN1 id, COLUMN2 code, COLUMN4 mobile, COLUMN5 name. */
    static Reply myPatients(Req r) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> p : PatientEndpoints.patients(r.store, r.userId())) {
            out.add(row(1, p.get("id"), 2, p.get("code"), 4, p.get("mobile"), 5, p.get("name")));
        }
        return Reply.ok().set("data", out);
    }

    /** ORDER_ADD_BOOK (DA04 ADD and BOOK_AGAIN): a new booking, waiting for the assistant as "new". */
    static Reply addBook(Req r) {
        Map<String, String> b = r.store.insert("bookings", "sn", r.store.newId(), "doctorId", r.userId(),
                "orderSn", "", "clinicSn", "", "disease", "", "dataType", "1", "waitType", "4", "deleted", "0");
        fillBooking(r, b);
        return Reply.ok().set("bookSn", b.get("sn"));
    }

    /** UPDATE_BOOK_INFO (DA04 UPDATE): bookSn names the booking; the assistant sees it as changed. */
    static Reply updateBook(Req r) {
        Map<String, String> b = r.store.find("bookings", "sn", r.p("bookSn"), "doctorId", r.userId(), "deleted", "0");
        if (b == null) {
            return Reply.ng("NG", "该预约不存在");
        }
        fillBooking(r, b);
        if (!"4".equals(b.get("waitType"))) {
            b.put("waitType", "2");
        }
        return Reply.ok();
    }

    /** The form fields DA04 sends for an add and an update; without a patientId the mobile finds my patient. */
    static void fillBooking(Req r, Map<String, String> b) {
        Store st = r.store;
        Map<String, String> patient = !r.p("patientId").isEmpty()
                ? st.find("patients", "doctorId", r.userId(), "id", r.p("patientId"))
                : r.p("patientMobile").isEmpty() ? null
                : st.find("patients", "doctorId", r.userId(), "mobile", r.p("patientMobile"));
        Map<String, String> item = st.find("visitItems", "id", r.p("visitItem"));
        b.put("jobId", r.p("jobId"));
        b.put("date", r.p("bookDate"));
        b.put("from", r.p("bookTimeFrom"));
        b.put("to", r.p("bookTimeTo"));
        b.put("patientId", get(patient, "id"));
        b.put("patientName", r.p("patientName").trim());
        b.put("mobile", r.p("patientMobile"));
        b.put("visitType", r.p("visitType"));
        b.put("itemId", r.p("visitItem"));
        b.put("itemTitle", get(item, "name"));
        b.put("content", r.p("visitItemContent"));
        b.put("waitDate", LocalDate.now().toString());
    }

    /**
     * GET_BOOK_DETAIL (DA06): data = the clinic record of the booking (COLUMN9 its feedback to the
     * patient), flupFlg "1" when the patient has a follow-up plan.
     */
    static Reply bookDetail(Req r) {
        Store st = r.store;
        Map<String, String> b = st.find("bookings", "sn", r.p("bookSn"), "doctorId", r.userId());
        String clinicSn = get(b, "clinicSn");
        Map<String, String> visit = clinicSn.isEmpty() ? null : st.find("visits", "sn", clinicSn);
        List<Map<String, String>> data = new ArrayList<>();
        if (visit != null) {
            data.add(row(1, visit.get("sn"), 2, visit.get("date"), 9, visit.get("feedback")));
        }
        boolean flup = !r.p("patientId").isEmpty()
                && st.find("flups", "doctorId", r.userId(), "patientId", r.p("patientId")) != null;
        return Reply.ok().set("data", data).set("flupFlg", flup ? "1" : "0");
    }

    /**
     * DELETE_BOOKING_INFO (DA06): the booking leaves every list; the assistant sees it as deleted, or
     * no more when it was never entered into the clinic's system.
     */
    static Reply deleteBook(Req r) {
        Map<String, String> b = r.store.find("bookings", "sn", r.p("bookSn"), "doctorId", r.userId(), "deleted", "0");
        if (b == null) {
            return Reply.ng("NG", "该预约不存在");
        }
        b.put("deleted", "1");
        b.put("waitType", "4".equals(b.get("waitType")) ? "" : "3");
        b.put("waitDate", LocalDate.now().toString());
        return Reply.ok();
    }

    /** GET_BOOKlIST_BY_PATID (DD12, GET patientId): the patient's bookings in every workplace. */
    static Reply patientBookList(Req r) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> b : bookings(r.store, "doctorId", r.userId(), "patientId", r.p("patientId"))) {
            out.add(bookingRow(r.store, b));
        }
        return Reply.ok().set("data", out);
    }

    /** PATIENT_VISIT_ITEM (FragmentDA01 without saved items): COLUMN1 category, COLUMN2 id, COLUMN3 name. */
    static Reply visitItems(Req r) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> i : r.store.table("visitItems")) {
            out.add(row(1, i.get("category"), 2, i.get("id"), 3, i.get("name"), 5, i.get("remark")));
        }
        return Reply.ok().set("data", out);
    }
}
