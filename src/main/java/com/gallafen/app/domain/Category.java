/*
 * A category is a name plus an optional parent, forming a chain up to a root. getUriPath, equals
 * and hashCode all recurse up that chain, and parcelling nests the parent inside its child.
 */
package com.gallafen.app.domain;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A product's category with its parent chain; the path has the form of SearchCategory.getUriPath().
 */
public class Category implements Parcelable {

    public final String name;
    public final Category parent;

    public Category(String name, Category parent) {
        this.name = name;
        this.parent = parent;
    }

    public String getUriPath() {
        // For "Dresses & Skirts" under "Women" the path is "Women/Dresses%20%26%20Skirts"; each
        // name is encoded on its own, so a "/" inside a name becomes %2F and is never read as a
        // separator.
        return parent != null ? parent.getUriPath() + "/" + Uri.encode(name) : Uri.encode(name);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Category) {
            Category cat = (Category) o;
            // Two roots match on name alone; otherwise the parents are compared recursively, so
            // equal chains of any depth are equal.
            return name.equals(cat.name) && (parent == cat.parent || (parent != null && parent.equals(cat.parent)));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds in the parent's hash the same recursive way, keeping it consistent with equals.
        return 31 * name.hashCode() + (parent != null ? parent.hashCode() : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // A null parent is written as a null marker and read back as null, which ends the chain.
        dest.writeParcelable(parent, flags);
    }

    private Category(Parcel in) {
        name = in.readString();
        parent = in.readParcelable(Category.class.getClassLoader());
    }

    public static Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
