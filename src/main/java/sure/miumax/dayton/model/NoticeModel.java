package sure.miumax.dayton.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * The text of the notice window and whether the work it reports on is over, so that the window
 * may be closed.
 */
public class NoticeModel {
    private StringProperty notice;
    private BooleanProperty noticeDone;

    public StringProperty noticeProperty() {
        if (this.notice == null) {
            this.notice = new SimpleStringProperty("");
        }
        return this.notice;
    }

    public void setNotice(String value) {
        noticeProperty().setValue(value);
    }

    public BooleanProperty noticeDoneProperty() {
        if (this.noticeDone == null) {
            this.noticeDone = new SimpleBooleanProperty(true);
        }
        return this.noticeDone;
    }

    public void setNoticeDone(boolean value) {
        noticeDoneProperty().setValue(value);
    }

    public boolean isNoticeDone() {
        return noticeDoneProperty().getValue();
    }
}
