/*
 * A mutable holder for a Swagger contact's name, URL and email, written through setters and read
 * through getters. Each field stays null until its setter is called.
 */
package boot.support.commons.web.swagger;

/**
 * @name: Contact
 * @description: Swagger联系人信息
 */
public class Contact {

    /**
     * 联系人名称.
     */
    private String name;
    /**
     * 联系人网址.
     */
    private String url;
    /**
     * 联系人邮箱.
     */
    private String email;

    public void setName(final String name) {
        this.name = name;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public String getName() {
        return this.name;
    }

    public String getUrl() {
        return this.url;
    }

    public String getEmail() {
        return this.email;
    }

    @Override
    public String toString() {
        // Reads through the getters, so unset fields print as null, as in Contact(name=null,
        // url=null, email=null).
        return "Contact(name=" + this.getName() + ", url=" + this.getUrl() + ", email=" + this.getEmail() + ")";
    }
}
