package com.velnotra.sshare.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Request to cast documents to the peer; it carries nothing. Jackson writes a class without
 * properties as {} once it has a Jackson annotation, instead of refusing it; whatever a peer puts in
 * it is ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScreencastFileRequest {

}
