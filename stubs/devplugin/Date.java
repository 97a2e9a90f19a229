// Stands in for the TV-Browser host: a calendar day.
package devplugin;

import java.util.Calendar;

public final class Date implements Comparable<Date> {

    private final int year, month, day;

    /** month 1-12 */
    public Date(int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.day = dayOfMonth;
    }

    public int getYear() { return year; }

    public int getMonth() { return month; }

    public int getDayOfMonth() { return day; }

    public static Date getCurrentDate() {
        return of(Calendar.getInstance());
    }

    private static Date of(Calendar c) {
        return new Date(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    public Date addDays(int days) {
        Calendar c = getCalendar();
        c.add(Calendar.DAY_OF_MONTH, days);
        return of(c);
    }

    public Calendar getCalendar() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c;
    }

    /** yyyy-MM-dd, null if malformed */
    public static Date parse(String s) {
        if (s == null || !s.matches("\\d{4}-\\d{2}-\\d{2}")) return null;
        int y = Integer.parseInt(s.substring(0, 4));
        int m = Integer.parseInt(s.substring(5, 7));
        int d = Integer.parseInt(s.substring(8, 10));
        if (m < 1 || m > 12 || d < 1 || d > 31) return null;
        Date date = new Date(y, m, d);
        return date.equals(of(date.getCalendar())) ? date : null;
    }

    public String toString() {
        return String.format("%04d-%02d-%02d", year, month, day);
    }

    public boolean equals(Object o) {
        return o instanceof Date && compareTo((Date) o) == 0;
    }

    public int hashCode() {
        return (year * 12 + month) * 31 + day;
    }

    public int compareTo(Date o) {
        if (year != o.year) return Integer.compare(year, o.year);
        if (month != o.month) return Integer.compare(month, o.month);
        return Integer.compare(day, o.day);
    }
}
