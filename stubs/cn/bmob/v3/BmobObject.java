// Stand-in for the Bmob SDK's BmobObject: a row of the in-memory table named after its class.
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class BmobObject {
    private String objectId;
    private String createdAt;
    long mSeq;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /** Refusal of a new row by the table's rules, or null. */
    BmobException check(List<BmobObject> table) {
        return null;
    }

    /**
     * Here the row is kept as an in-memory copy and the listener runs later on the main looper,
     * unlike the Bmob SDK, which sends the row to its server.
     */
    public void save(final SaveListener<String> listener) {
        final BmobException e;
        synchronized (Bmob.TABLES) {
            List<BmobObject> table = Bmob.table(getClass());
            e = check(table);
            if (e == null) {
                objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
                createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                mSeq = ++Bmob.sSeq;
                table.add(Bmob.copy(this));
            }
        }
        final String id = e == null ? objectId : null;
        Bmob.post(() -> listener.done(id, e));
    }

    public void delete(final UpdateListener listener) {
        boolean removed;
        synchronized (Bmob.TABLES) {
            removed = Bmob.table(getClass()).removeIf(r -> r.objectId.equals(objectId));
        }
        final BmobException e = removed ? null : new BmobException(101, "object not found for " + objectId);
        Bmob.post(() -> listener.done(e));
    }
}
