package model.pojo;

/**
 * Reply to a support request. Nothing in it is read: any parsed reply counts as submitted.
 */
public class SubmitSupportResponse {
}
