// Stand-in for the Bmob SDK's BmobQuery: filters, orders and pages the in-memory table of T (T taken from the listener's type argument).
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class BmobQuery<T> {
    private final List<Object[]> mWhere = new ArrayList<>();
    private String mOrder;
    /**
     * Without setLimit this stub returns every matching row, whereas the Bmob service returns only
     * 10 rows by default.
     */
    private int mLimit = -1;
    private int mSkip;

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        mWhere.add(new Object[]{key, 0, value});
        return this;
    }

    public BmobQuery<T> addWhereLessThanOrEqualTo(String key, Object value) {
        mWhere.add(new Object[]{key, 1, value});
        return this;
    }

    public BmobQuery<T> addWhereGreaterThan(String key, Object value) {
        mWhere.add(new Object[]{key, 2, value});
        return this;
    }

    /** "key" ascending, "-key" descending; rows equal on key keep save order (reversed for "-"). */
    public BmobQuery<T> order(String order) {
        mOrder = order;
        return this;
    }

    public BmobQuery<T> setLimit(int limit) {
        mLimit = limit;
        return this;
    }

    public BmobQuery<T> setSkip(int skip) {
        mSkip = skip;
        return this;
    }

    @SuppressWarnings("unchecked")
    public void findObjects(final FindListener<T> listener) {
        Class<?> type = typeOf(listener);
        final List<T> out = new ArrayList<>();
        if (type != null) {
            List<BmobObject> rows = new ArrayList<>();
            synchronized (Bmob.TABLES) {
                for (BmobObject o : Bmob.table(type)) if (matches(o)) rows.add(o);
            }
            if (mOrder != null) {
                final boolean desc = mOrder.startsWith("-");
                final String key = desc ? mOrder.substring(1) : mOrder;
                Comparator<BmobObject> c = (a, b) -> compare(Bmob.value(a, key), Bmob.value(b, key));
                c = c.thenComparingLong(o -> o.mSeq);
                rows.sort(desc ? c.reversed() : c);
            }
            for (int i = mSkip; i < rows.size() && (mLimit < 0 || out.size() < mLimit); i++) {
                out.add((T) Bmob.copy(rows.get(i)));
            }
        }
        final BmobException e = type == null ? new BmobException(9015, "no table type in listener") : null;
        Bmob.post(() -> listener.done(e == null ? out : null, e));
    }

    @SuppressWarnings("unchecked")
    public void getObject(final String objectId, final QueryListener<T> listener) {
        Class<?> type = typeOf(listener);
        T found = null;
        if (type != null) {
            synchronized (Bmob.TABLES) {
                for (BmobObject o : Bmob.table(type)) {
                    if (o.getObjectId().equals(objectId)) found = (T) Bmob.copy(o);
                }
            }
        }
        final T row = found;
        final BmobException e = row == null ? new BmobException(101, "object not found for " + objectId) : null;
        Bmob.post(() -> listener.done(row, e));
    }

    private boolean matches(Object row) {
        for (Object[] w : mWhere) {
            Object v = Bmob.value(row, (String) w[0]);
            int op = (Integer) w[1];
            if (op == 0) {
                if (v instanceof Number && w[2] instanceof Number ? compare(v, w[2]) != 0 : !Objects.equals(v, w[2])) return false;
            } else if (v == null || w[2] == null || (op == 1 ? compare(v, w[2]) > 0 : compare(v, w[2]) <= 0)) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    /** The type argument that the listener's anonymous class gives its listener supertype. */
    private static Class<?> typeOf(Object listener) {
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            List<Type> types = new ArrayList<>(Arrays.asList(c.getGenericInterfaces()));
            types.add(c.getGenericSuperclass());
            for (Type t : types) {
                if (t instanceof ParameterizedType) {
                    Type a = ((ParameterizedType) t).getActualTypeArguments()[0];
                    if (a instanceof Class) return (Class<?>) a;
                }
            }
        }
        return null;
    }
}
