package com.app.posterity.contact;

/**
 * One device contact as offered by the contact picker: first name, last name, email and phone,
 * plus the index letter of its name.
 */
public class Glossary {

    private String firstName = "";
    private String lastName = "";
    private String email = "";
    private String phone = "";

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName == null ? "" : firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName == null ? "" : lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email == null ? "" : email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone == null ? "" : phone;
    }

    /**
     * "First Last", trimmed.
     */
    public String getName() {
        return (firstName + " " + lastName).trim();
    }

    /**
     * Upper-case first letter of the name, "#" when it does not start with a letter.
     */
    public String getIndex() {
        String name = getName();
        if (name.isEmpty() || !Character.isLetter(name.charAt(0))) {
            return "#";
        }
        return name.substring(0, 1).toUpperCase();
    }
}
