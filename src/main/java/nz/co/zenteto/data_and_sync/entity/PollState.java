package nz.co.zenteto.data_and_sync.entity;

import java.text.DateFormat;
import java.util.Date;

public class PollState {

    private Date lastUsed;
    private int used;
    private int limit;

    public int getUsed() {
        return used;
    }

    public Date getLastUsed() {
        return lastUsed;
    }

    /**
     * Returns "NA" when there is no last use. Otherwise it gives the date only, in the default
     * locale's date style, with no time.
     */
    public String getLastUsedText() {
        if(lastUsed == null) {
            return "NA";
        }else {
            return DateFormat.getDateInstance().format(lastUsed);
        }
    }

    public int getLimit() {
        return limit;
    }

    public void setUsed(final int used) {
        this.used = used;
    }

    public void setLastUsed(final Date lastUsed) {
        this.lastUsed = lastUsed;
    }

    public void setLimit(final int limit) {
        this.limit = limit;
    }
}
