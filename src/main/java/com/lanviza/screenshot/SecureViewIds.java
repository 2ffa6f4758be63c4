package com.lanviza.screenshot;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * What must never appear in a screenshot: id names of views (the "name" of @+id/name), which are
 * masked black, and CSS selectors of elements inside WebViews.
 */
public class SecureViewIds {

    private final Set<String> ids;

    public SecureViewIds() {
        this.ids = Collections.emptySet();
    }

    public SecureViewIds(Collection<String> ids) {
        this.ids = Collections.unmodifiableSet(new LinkedHashSet<>(ids));
    }

    public boolean isEmpty() {
        return ids.isEmpty();
    }

    public Set<String> getIds() {
        return ids;
    }
}
