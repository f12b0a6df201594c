package com.ixlavio.webserver;

/**
 * The program's web server, to which services add their servlets.
 */
public class WebServer {
}
