/*
 * Example service whose methods differ only in routing. Unannotated methods use the default data
 * source, while the others name slave or a property that holds the name.
 */
package io.github.brivitro.example;

import io.github.brivitro.database.dynamic.DynamicDataSource;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class NoteService {
	private final NoteMapper noteMapper;

	public NoteService(NoteMapper noteMapper) {
		this.noteMapper = noteMapper;
	}

	public void write(String text) {
		this.noteMapper.insert(text);
	}

	public List<String> read() {
		return this.noteMapper.findAll();
	}

	/**
	 * Transactional makes the failing insert roll back on slave, not only stop.
	 */
	@Transactional
	@DynamicDataSource("slave")
	public void writeSlave(String text, boolean fail) {
		this.noteMapper.insert(text);
		if (fail) {
			// Thrown after the insert so that the caller can see the row is not kept.
			throw new IllegalStateException("rolled back: " + text);
		}
	}

	@DynamicDataSource("slave")
	public List<String> readSlave() {
		return this.noteMapper.findAll();
	}

	@DynamicDataSource("#report.datasource")
	public List<String> readReport() {
		return this.noteMapper.findAll();
	}
}
