/*
 * Class with no fields or methods, so an instance carries only its type.
 */
package com.velnotra.sshare.data;

public class TransferFileClose {

}
