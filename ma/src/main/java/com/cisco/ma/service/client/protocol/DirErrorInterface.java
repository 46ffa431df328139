package com.cisco.ma.service.client.protocol;

/**
 * Marks a directory search result that can report an error.
 */
public interface DirErrorInterface
{
}
