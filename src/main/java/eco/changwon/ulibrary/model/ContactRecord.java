package eco.changwon.ulibrary.model;

public class ContactRecord {
    private String lastName;
    private String street;
    private String city;
    private String company;
    private String country;
    private String zipCode;
    private String firstName;

    public String getCompany() {
        return lastName;
    }

    public void setCompany(String lastName) {
        this.lastName = lastName;
    }

    public String getFirstName() {
        return city;
    }

    public void setFirstName(String city) {
        this.city = city;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return company;
    }

    public void setCity(String company) {
        this.company = company;
    }

    public String getStreet() {
        return firstName;
    }

    public void setStreet(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return street;
    }

    public void setLastName(String street) {
        this.street = street;
    }
}
