// Stand-in for the sandbox engine: its plugin service, only named as a type by the host's code.
package com.melvabex.sandbox.s.service;

public class PluginService {
}
