/*
 * Models a tree of search categories addressed by slash-separated, URI-encoded paths. getUriPath
 * builds a node's path by walking parent links up to the root. isMatchUriPath tests whether a path
 * is that node or lies under it, and findByUriPath walks down from the root, matching one decoded
 * segment per level. Only name and subCategories are parcelled, so the Parcel constructor rebuilds
 * the subtree's parent links and leaves the root's parent null.
 */
package com.gallafen.app.domain;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class SearchCategory implements Parcelable {

    public SearchCategory parent;
    public SearchCategory[] subCategories;
    public final String name;

    public SearchCategory(String name, SearchCategory parent) {
        this.name = name;
        this.parent = parent;
    }

    private void init(SearchCategory parent) {
        this.parent = parent;
        if (subCategories != null)
            for (SearchCategory subCategory : subCategories) subCategory.init(this);
    }

    public SearchCategory findByUriPath(String uri) {
        String[] path = uri.split("/");
        return findByUriPath(path, 0);
    }

    /**
     * The search is depth-first. For "Women/Shoes", the root must be named "Women", and then the
     * first child whose own search matches "Shoes" at index 1 is returned. A leading "/" gives an
     * empty first segment, which only an empty name matches.
     */
    private SearchCategory findByUriPath(String[] path, int indent) {
        SearchCategory result = this;
        if (name.equals(Uri.decode(path[indent]))) {
            if (path.length == indent + 1)
                return result;
            if (subCategories != null && subCategories.length > 0)
                for (SearchCategory child : subCategories) {
                    result = child.findByUriPath(path, indent + 1);
                    if (result != null)
                        return result;
                }
        }
        return null;
    }

    public int getIndent() {
        // The root counts as 1, its children as 2, and so on.
        return parent != null ? parent.getIndent() + 1 : 1;
    }

    public String getUriPath() {
        return parent != null ? parent.getUriPath() + "/" + Uri.encode(name) : Uri.encode(name);
    }

    public boolean isMatchUriPath(String uriPath) {
        // Appending "/" to both sides keeps "Women" from matching "Womenswear" while still
        // matching "Women" and "Women/Shoes".
        return uriPath != null && uriPath.length() != 0 && (uriPath + "/").startsWith(getUriPath() + "/");
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SearchCategory) {
            SearchCategory cat = (SearchCategory) o;
            // Parents are compared recursively up the chain; hashCode uses the name only, which
            // stays consistent with this.
            return name.equals(cat.name) && (parent == cat.parent || (parent != null && cat.parent != null && parent.equals(cat.parent)));
        }
        return false;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeTypedArray(subCategories, flags);
    }

    private SearchCategory(Parcel in) {
        name = in.readString();
        subCategories = in.createTypedArray(CREATOR);
        // parent links are not parcelled, so restore them from this node down
        if (subCategories != null)
            for (SearchCategory subCategory : subCategories) subCategory.init(this);
    }

    public static final Parcelable.Creator<SearchCategory> CREATOR = new Parcelable.Creator<SearchCategory>() {
        @Override
        public SearchCategory createFromParcel(Parcel source) {
            return new SearchCategory(source);
        }

        @Override
        public SearchCategory[] newArray(int size) {
            return new SearchCategory[size];
        }
    };
}
