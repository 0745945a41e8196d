package nz.co.zenteto.data_and_sync.entity;

import java.text.DateFormat;
import java.util.Date;

public class PollState {

    private Date lastPollDate;
    private int updateId;
    private int pollVersion;

    public int getUpdateId() {
        return updateId;
    }

    public Date getLastPollDate() {
        return lastPollDate;
    }

    /**
     * Returns "NA" when there is no last poll. Otherwise it gives the date only, in the default
     * locale's date style, with no time.
     */
    public String getLastSyncTime() {
        if(lastPollDate == null) {
            return "NA";
        }else {
            return DateFormat.getDateInstance().format(lastPollDate);
        }
    }

    public int getPollVersion() {
        return pollVersion;
    }

    public void setUpdateId(final int updateId) {
        this.updateId = updateId;
    }

    public void setLastPollDate(final Date lastPollDate) {
        this.lastPollDate = lastPollDate;
    }

    public void setPollVersion(final int pollVersion) {
        this.pollVersion = pollVersion;
    }
}
