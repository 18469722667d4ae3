/*
 * Carries a single Imei string in a public field, null until assigned.
 */
package x.hook.qqemoji.model;

public class ImeiModel {
    public String Imei;
}
