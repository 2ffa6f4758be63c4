package com.app.posterity.responseModel;

/**
 * A person invited from the invite screen, shown there as a chip. Built on the device, not read
 * from the server.
 */
public class ChipModel {


    private String firstname;
    private String lastname;
    private String email;
    private String gender;
    /**
     * Cleared when the chip is removed from the screen.
     */
    private boolean added;

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }
}
