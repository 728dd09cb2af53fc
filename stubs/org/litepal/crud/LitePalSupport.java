// Stand-in for LitePal (org.litepal): base class of the stored models.
package org.litepal.crud;

import org.litepal.Mapping;

public class LitePalSupport {

    /**
     * Errors propagate from here; LitePal's save catches them and returns false.
     */
    public boolean save() {
        return Mapping.save(this);
    }
}
