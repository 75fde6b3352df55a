/*
 * Set helpers over generic collections that compute difference, intersection, union and type
 * conversion. Each builds and returns a new HashSet, never null, treats a null input collection as
 * empty and skips null elements. Duplicates collapse because the result is a set.
 */
package team.bangbang.common.utility;

import java.text.ParseException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import team.bangbang.common.data.util.DataShaper;

public class SetUtility {

    /**
     * 去除sourceIds中存在于removeIds的Ids。
     * @param sourceIds 原始Id集合。
     * @param removeIds 需要去除Id集合。
     * @return 去除后的Id集合。
     */
    public static <T> Set<T> remove(Collection<T> sourceIds, Collection<T> removeIds) {
            Set<T> leftIds = new HashSet<T>();
            if(sourceIds == null || sourceIds.isEmpty()) {
                    return leftIds;
            }
            for(T t: sourceIds) {
                    if(t == null) {
                            continue;
                    }
                    // A null removeIds removes nothing; sourceIds [1, 2, null, 2, 3] with
                    // removeIds [2] gives {1, 3}.
                    if(removeIds != null && removeIds.contains(t)) {
                            continue;
                    }
                    leftIds.add(t);
            }
            return leftIds;
    }

    /**
     * 生成ids1和ids2中相同的Ids。
     * @param ids1 原始Id集合。
     * @param ids2 另一个Id集合。
     * @return 相同的Id集合。
     */
    public static <T> Set<T> join(Collection<T> ids1, Collection<T> ids2) {
            Set<T> joinIds = new HashSet<T>();
            if(ids1 == null) {
                    ids1 = Collections.emptySet();
            }
            if(ids2 == null) {
                    ids2 = Collections.emptySet();
            }
            for(T t: ids1) {
                    if(t == null) {
                            continue;
                    }
                    // Membership is decided by ids2.contains, so equality follows ids2's own
                    // rules; [1, 2, 3] joined with [2, 3, 4] gives {2, 3}.
                    if(ids2.contains(t)) {
                            joinIds.add(t);
                    }
            }
            return joinIds;
    }
    /**
     * 将两个Id集合合并。
     * @param ids1 原始Id集合。
     * @param ids2 另一个Id集合。
     * @return 合并后的Id集合。
     */
    public static <T> Set<T> combine(Collection<T> ids1, Collection<T> ids2) {
            Set<T> comIds = new HashSet<T>();
            if(ids1 == null) {
                    ids1 = Collections.emptySet();
            }
            if(ids2 == null) {
                    ids2 = Collections.emptySet();
            }
            for(T t: ids1) {
                    if(t == null) {
                            continue;
                    }
                    comIds.add(t);
            }
            // Example: [1, 2] combined with [2, 3, null] gives {1, 2, 3}.
            for(T t: ids2) {
                    if(t == null) {
                            continue;
                    }
                    if(comIds.contains(t)) {
                            continue;
                    }
                    comIds.add(t);
            }
            return comIds;
    }
    
    public static <T> Set<T> toType(Collection<?> ids, Class<T> cls) {
        Set<T> resultIds = new HashSet<T>();
        if(ids == null) {
            return resultIds;
        }
        
        for(Object obj: ids) {
            if(obj == null) {
                continue;
            }
            try {
                // Each element is converted to cls by DataShaper; elements that throw
                // ParseException or convert to null are dropped silently, so the result can be
                // smaller than ids.
                Object v = DataShaper.toObject(cls, obj);
                // cls.cast throws ClassCastException if the converted value is not an instance of
                // cls, and that exception is not caught here.
                if(v != null) resultIds.add(cls.cast(v));
            } catch (ParseException e) {
            }
        }
        
        return resultIds;  
    }
}
