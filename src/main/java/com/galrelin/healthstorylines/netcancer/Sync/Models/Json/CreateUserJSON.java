package com.galrelin.healthstorylines.netcancer.Sync.Models.Json;

/**
 * Body of the create-user POST. The fields are the ones the server reports validation errors for
 * (see PostCreateUserRequest.CreateUserException).
 */
public class CreateUserJSON {
    public String email;
    public String password;
    public String password_confirmation;
    public String first_name;
}
