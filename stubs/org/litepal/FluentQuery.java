// Stand-in for LitePal (org.litepal): a query on the caller's where clause with its `?` values.
package org.litepal;

import org.litepal.crud.async.FindMultiExecutor;

import java.util.List;

public class FluentQuery {
    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass, boolean isEager) {
        return Mapping.find(modelClass, conditions, isEager, false);
    }

    public <T> T findFirst(Class<T> modelClass) {
        return findFirst(modelClass, false);
    }

    public <T> T findFirst(Class<T> modelClass, boolean isEager) {
        List<T> list = Mapping.find(modelClass, conditions, isEager, true);
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> FindMultiExecutor<T> findAsync(Class<T> modelClass, boolean isEager) {
        return new FindMultiExecutor<>(() -> find(modelClass, isEager));
    }
}
