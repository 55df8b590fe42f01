package com.pribevel.permission;

/**
 * One permission's description: display name, Android permission string, details and the
 * details shown when the request is for a service.
 */
public class FYPermissionBean {
    private String name;
    private String value;
    private String details;
    private String serviceDetails;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getServiceDetails() {
        return serviceDetails;
    }

    public void setServiceDetails(String serviceDetails) {
        this.serviceDetails = serviceDetails;
    }
}
