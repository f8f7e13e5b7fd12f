/*
 * Ping reply with no fields beyond the stored body.
 */
package com.mivetec.es.communicate.proto;

public class RespPing extends RespRecord {
}
