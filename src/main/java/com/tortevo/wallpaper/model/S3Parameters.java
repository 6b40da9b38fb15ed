/*
 * Package-private holder for an Asset's s3_parameters JSON object, with fields only.
 */
package com.tortevo.wallpaper.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
class S3Parameters {
    protected String s3_url;
    protected String authorization;
    protected String md5;
    protected String content_type;
    protected String date;
}
