/*
 * Names the three kinds of profile change, add, update and delete, with one boolean test for each
 * constant.
 */
package ca.elvano.fccmobilecustomer.models;

import java.io.Serializable;

public enum ProfileUpdateType implements Serializable {

    ADD, UPDATE, DELETE;

    public boolean isAdd() {
        return this == ADD;
    }

    public boolean isUpdate() {
        return this == UPDATE;
    }

    public boolean isDelete() {
        return this == DELETE;
    }
}
