package dalnovan.data;

import java.util.Comparator;

/**
 * Orders program descriptions by broadcast date and start time; null (a row without programs)
 * and descriptions without a date come last.
 */
public class ProgramDescTimeComperator implements Comparator {

    /**
     * Two descriptions that both lack a date tie, so the sort leaves their order to itself.
     */
    public int compare(Object left, Object right) {
        ProgramDesc a = (ProgramDesc) left;
        ProgramDesc b = (ProgramDesc) right;
        if (a == null || a.getDate() == null)
            return (b == null || b.getDate() == null) ? 0 : 1;
        if (b == null || b.getDate() == null)
            return -1;
        int result = a.getDate().compareTo(b.getDate());
        // On the same date, the earlier start time comes first; equal date and start time give 0.
        if (result == 0)
            result = Integer.compare(a.getStartTime(), b.getStartTime());
        return result;
    }
}
