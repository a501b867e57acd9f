package foundation.cmo.api.mls.graphql.security.services;

import foundation.cmo.api.mls.graphql.security.dto.MUserDetails;

// Interface/Contract of user service which will be accessed to perform Login/User Check based on Username
public interface IMUserService {

    /**
     * Method to get user by providing the username
     * @param username Username
     * @return {@link MUserDetails}
     */
    MUserDetails getUserFromUsername(final String username);

}
