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
}
