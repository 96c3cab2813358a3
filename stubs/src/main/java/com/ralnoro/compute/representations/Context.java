package com.ralnoro.compute.representations;

/** Stand-in for the compute API's context. */
public class Context extends Request {
}
