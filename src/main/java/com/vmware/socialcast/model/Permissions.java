/*
 * Reports whether posting, commenting, sharing and liking are allowed.
 */
package com.vmware.socialcast.model;

public interface Permissions
{

    Boolean canPost();

    Boolean canComment();

    Boolean canShare();

    Boolean canLike();

}
